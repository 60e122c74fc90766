/*
 * Builds one list row per point of the selected route, showing its name, an order marker, a star
 * rating and its straight-line distance from the user. getView reads three shared static values
 * from PrirorixApplication: rutaSeleccionada chooses the marker icons, and latitudActual and
 * longitudActual feed the distance, so all three must be set before the list is drawn.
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
import com.prirorix.mobile.PrirorixApplication;
import com.prirorix.mobile.model.Punto;
import com.prirorix.mobile.model.Ruta;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Rows for a route's points. The icons depend on PrirorixApplication.rutaSeleccionada, which must be
 * set before the list is drawn.
 */
public class ListaPuntosAdapter extends ArrayAdapter<Punto> {
    private final Context context;
    private final ArrayList<Punto> values;
    Typeface tf;

    public ListaPuntosAdapter(Context context, ArrayList<Punto> values) {
        super(context, R.layout.punto_list_item, values);
        this.context = context;
        this.values = values;
        String path = "fonts/Ubuntu-M.ttf";
        // The typeface is loaded from assets once per adapter and reused for the text of every
        // row.
        tf = Typeface.createFromAsset(context.getAssets(), path);
    }

    //Devuelve la vista a renderizar para el item determinado
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row, so every visibility and image set below starts from the
        // layout's defaults rather than from an earlier row.
        View rowView = inflater.inflate(R.layout.punto_list_item, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.textoTituloPuntoListItem);
        textView.setTypeface(tf);
        textView.setText(values.get(position).getNombre().toUpperCase());

        TextView tipoOrden = (TextView) rowView.findViewById(R.id.textoOrdenPuntoListItem);
        tipoOrden.setTypeface(tf);
        ImageView imgOrden = (ImageView) rowView.findViewById(R.id.imagenOrdenPuntoListItem);
        ImageView estrellas = (ImageView) rowView.findViewById(R.id.estrellasPuntoListItem);

        // Route types are ints compared with Ruta.TipoRuta ordinals, so they depend on that enum's
        // declaration order. On hiking routes, order 0 gets the start icon with no number and no
        // stars.
        if (PrirorixApplication.rutaSeleccionada.getTipoRuta() == Ruta.TipoRuta.SENDERISMO.ordinal()) {
            if (values.get(position).getOrden() == 0) {
                tipoOrden.setVisibility(View.GONE);
                estrellas.setVisibility(View.GONE);
                imgOrden.setImageResource(R.drawable.ico_inicio_senderismo);
            } else if (values.get(position).getOrden() == values.size() - 1) {
                if (PrirorixApplication.rutaSeleccionada.isCircular()) {
                    imgOrden.setImageResource(R.drawable.pincho_detalle);
                    tipoOrden.setVisibility(View.VISIBLE);
                    // Labels are one-based: order 2 is shown as "3".
                    tipoOrden.setText(String.valueOf(values.get(position).getOrden() + 1));
                    estrellas.setVisibility(View.VISIBLE);
                } else {
                    tipoOrden.setVisibility(View.GONE);
                    estrellas.setVisibility(View.GONE);
                    imgOrden.setImageResource(R.drawable.ico_fin_bandera);
                }
            } else {
                imgOrden.setImageResource(R.drawable.pincho_detalle);
                tipoOrden.setVisibility(View.VISIBLE);
                tipoOrden.setText(String.valueOf(values.get(position).getOrden() + 1));
                estrellas.setVisibility(View.VISIBLE);
            }
        } else {
            // Car routes number every point, the first included, with no start or finish icon. Any
            // other route type leaves the marker as the layout defines it.
            if (PrirorixApplication.rutaSeleccionada.getTipoRuta() == Ruta.TipoRuta.COCHE.ordinal()) {
                imgOrden.setImageResource(R.drawable.pincho_detalle);
                tipoOrden.setVisibility(View.VISIBLE);
                tipoOrden.setText(String.valueOf(values.get(position).getOrden() + 1));
                estrellas.setVisibility(View.VISIBLE);
            }
        }
        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.layoutPuntoListItem);
        // Odd positions get the lighter shade and even ones the darker, which stripes the list.
        if ((position % 2) != 0)
            layout.setBackgroundColor(Color.parseColor("#399a93"));
        else
            layout.setBackgroundColor(Color.parseColor("#188a8a"));

        //CALCULAR LA DISTANCIA DE CADA PUNTO CON EL USUARIO
        Double distancia = 1.2756000274E07 * Math.asin(Math.sqrt(Math.pow(Math.sin((PrirorixApplication.latitudActual - values.get(position).getLatitud()) * Math.PI / 180 / 2), 2)
                + Math.cos(PrirorixApplication.latitudActual * Math.PI / 180)
                * Math.cos(values.get(position).getLatitud() * Math.PI / 180)
                * Math.pow(Math.sin((PrirorixApplication.longitudActual - values.get(position).getLongitud()) * Math.PI / 180 / 2), 2)));
        // This is the haversine great-circle formula. The factor is twice the Earth's radius in
        // metres, so distancia is in metres until this division turns it into kilometres. Example:
        // two points 0.01 degrees of latitude apart on one meridian give about 1113.2 m, shown as
        // "a 1.11 KM.".
        distancia = distancia / 1000;

        // A DecimalFormat built from a pattern uses the default locale's symbols, so the separator
        // may be a comma, as in "1,11".
        DecimalFormat df = new DecimalFormat("0.00");
        String d = df.format(distancia);

        TextView textProximidad = (TextView) rowView.findViewById(R.id.distanciaPuntoListItem);
        textProximidad.setTypeface(tf);
        textProximidad.setText("a " + d + " KM.");

        // Ratings 1 to 5 pick a star image; any other value keeps the layout's default image.
        if (values.get(position).getEstrellas() == 1)
            estrellas.setImageResource(R.drawable.estrellas_1);
        else if (values.get(position).getEstrellas() == 2)
            estrellas.setImageResource(R.drawable.estrellas_2);
        else if (values.get(position).getEstrellas() == 3)
            estrellas.setImageResource(R.drawable.estrellas_3);
        else if (values.get(position).getEstrellas() == 4)
            estrellas.setImageResource(R.drawable.estrellas_4);
        else if (values.get(position).getEstrellas() == 5)
            estrellas.setImageResource(R.drawable.estrellas_5);

        return rowView;
    }
}
