/*
 * Builds one list row per service and chooses between two row layouts by service type. Restaurants
 * get a layout that also shows cuisine and average price; every other type gets a simpler one with
 * only name and icon. Both branches set the same alternating shade, uppercase name and type icon,
 * so a change to those shared parts has to be made in both. The typeface is loaded once in the
 * constructor and reused for every row.
 */
package com.prirorix.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirorix.mobile.R;
import com.prirorix.mobile.model.Servicio;

import java.util.ArrayList;

public class ListaServiciosAdapter extends ArrayAdapter<Servicio> {
    private final Context context;
    private final ArrayList<Servicio> values;
    Typeface tf;

    //Constructor
    public ListaServiciosAdapter(Context context, ArrayList<Servicio> values) {
        super(context, R.layout.servicio_list_item_res, values);
        this.context = context;
        // The same list goes to the superclass, so the row count follows it.
        this.values = values;

        String path = "fonts/Ubuntu-M.ttf";
        tf = Typeface.createFromAsset(context.getAssets(), path);
    }

    //Devuelve la vista a renderizar para el item determinado
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, from whichever layout the service type selects
        // below.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView;

        // Service types are ints compared with Servicio.TipoServicio ordinals, so they depend on
        // that enum's declaration order. Reordering the enum would change which services get the
        // restaurant layout and which icons they show.
        if (values.get(position).getTipoServicio() == Servicio.TipoServicio.RESTAURANTE.ordinal()) {
            rowView = inflater.inflate(R.layout.servicio_list_item_res, parent, false);
            LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.layoutServicioListItem);

            // Odd positions get the lighter shade and even ones the darker, the same colours as
            // the point and route lists.
            if ((position % 2) != 0)
                layout.setBackgroundColor(Color.parseColor("#399a93"));
            else
                layout.setBackgroundColor(Color.parseColor("#188a8a"));

            TextView textView = (TextView) rowView.findViewById(R.id.textoTituloServicio);
            textView.setTypeface(tf);
            textView.setText(values.get(position).getNombre().toUpperCase());

            ImageView tipoServicio = (ImageView) rowView.findViewById(R.id.imagenTipoServicio);

            if (values.get(position).getTipoServicio() == Servicio.TipoServicio.ALOJAMIENTO.ordinal()) {
                tipoServicio.setImageResource(R.drawable.ico_servicios_alojamiento);
            } else {
                if (values.get(position).getTipoServicio() == Servicio.TipoServicio.CAFETERIA.ordinal()) {
                    tipoServicio.setImageResource(R.drawable.ico_servicios_cafeteria);
                } else {
                    if (values.get(position).getTipoServicio() == Servicio.TipoServicio.RESTAURANTE.ordinal()) {
                        tipoServicio.setImageResource(R.drawable.ico_servicios_restaurante);
                    } else {
                        if (values.get(position).getTipoServicio() == Servicio.TipoServicio.TURISMO.ordinal()) {
                            tipoServicio.setImageResource(R.drawable.ico_servicios_turismo);
                        } else {
                            if (values.get(position).getTipoServicio() == Servicio.TipoServicio.PARKING.ordinal()) {
                                tipoServicio.setImageResource(R.drawable.ico_servicios_parking);
                            } else {
                                if (values.get(position).getTipoServicio() == Servicio.TipoServicio.AREA_RECREATIVA.ordinal()) {
                                    tipoServicio.setImageResource(R.drawable.ico_servicios_merendero);
                                }
                            }
                        }
                    }
                }
            }

            TextView textComida = (TextView) rowView.findViewById(R.id.textComida);
            textComida.setTypeface(tf);
            // Cuisine and average price come straight from the model. These views exist only in
            // the restaurant layout, which is why they are filled only in this branch.
            textComida.setText(values.get(position).getTipoComida());
            TextView textPrecio = (TextView) rowView.findViewById(R.id.textPrecio);
            textPrecio.setTypeface(tf);
            textPrecio.setText(values.get(position).getPrecioMedio());
        } else {
            // Every type other than restaurant uses servicio_list_item, which has no cuisine or
            // price fields.
            rowView = inflater.inflate(R.layout.servicio_list_item, parent, false);
            LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.layoutServicioListItem);

            if ((position % 2) != 0)
                layout.setBackgroundColor(Color.parseColor("#399a93"));
            else
                layout.setBackgroundColor(Color.parseColor("#188a8a"));

            TextView textView = (TextView) rowView.findViewById(R.id.textoTituloServicio);
            textView.setTypeface(tf);
            textView.setText(values.get(position).getNombre().toUpperCase());

            ImageView tipoServicio = (ImageView) rowView.findViewById(R.id.imagenTipoServicio);

            // Six types have icons, and recreational areas use the merendero image; a type that
            // matches none keeps the layout's default image.
            if (values.get(position).getTipoServicio() == Servicio.TipoServicio.ALOJAMIENTO.ordinal()) {
                tipoServicio.setImageResource(R.drawable.ico_servicios_alojamiento);
            } else {
                if (values.get(position).getTipoServicio() == Servicio.TipoServicio.CAFETERIA.ordinal()) {
                    tipoServicio.setImageResource(R.drawable.ico_servicios_cafeteria);
                } else {
                    if (values.get(position).getTipoServicio() == Servicio.TipoServicio.RESTAURANTE.ordinal()) {
                        tipoServicio.setImageResource(R.drawable.ico_servicios_restaurante);
                    } else {
                        if (values.get(position).getTipoServicio() == Servicio.TipoServicio.TURISMO.ordinal()) {
                            tipoServicio.setImageResource(R.drawable.ico_servicios_turismo);
                        } else {
                            if (values.get(position).getTipoServicio() == Servicio.TipoServicio.PARKING.ordinal()) {
                                tipoServicio.setImageResource(R.drawable.ico_servicios_parking);
                            } else {
                                if (values.get(position).getTipoServicio() == Servicio.TipoServicio.AREA_RECREATIVA.ordinal()) {
                                    tipoServicio.setImageResource(R.drawable.ico_servicios_merendero);
                                }
                            }
                        }
                    }
                }
            }

        }
        // The row is returned whichever layout was chosen, and the list view draws it directly.
        return rowView;
    }
}
