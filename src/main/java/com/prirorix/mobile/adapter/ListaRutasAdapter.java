/*
 * Builds one list row per route. Each row shows the title and type icon, whether the route is
 * circular and its time; non-car routes also show length and difficulty, and every row gets an
 * extra label and a downloaded marker. Labels come in Spanish or English according to the shared
 * PrirorixApplication.idiomaSeleccionado, which must be non-null when rows are drawn. It is
 * compared exactly with "ES" and "EN", and any other code leaves the circular, time, length and
 * difficulty fields as the layout defines them.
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
import com.prirorix.mobile.dao.obtenerDatos;
import com.prirorix.mobile.model.Ruta;

import java.util.ArrayList;

//Adaptador para la lista personalizada
public class ListaRutasAdapter extends ArrayAdapter<Ruta> {
    private final Context context;
    private final ArrayList<Ruta> values;

    Typeface tf;

    public ListaRutasAdapter(Context context, ArrayList<Ruta> values) {
        // The same list goes to the superclass, so the adapter's row count follows it.
        super(context, R.layout.ruta_list_item, values);
        this.context = context;
        this.values = values;

        String path = "fonts/Ubuntu-M.ttf";
        // Loaded once here and applied to every text field of each row.
        tf = Typeface.createFromAsset(context.getAssets(), path);
    }

    //Devuelve la vista a renderizar para el item determinado
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row, so the visibilities set below never carry over from
        // another route.
        View rowView = inflater.inflate(R.layout.ruta_list_item, parent, false);

        TextView textView = (TextView) rowView.findViewById(R.id.textoTituloRutaListItem);
        textView.setTypeface(tf);
        // toUpperCase uses the default locale.
        textView.setText(values.get(position).getTitulo().toUpperCase());

        ImageView imageViewTipo = (ImageView) rowView.findViewById(R.id.imagenTipoRutaListItem);
        ImageView imageViewEtiqueta = (ImageView) rowView.findViewById(R.id.imagenEtiquetaRutaListItem);
        TextView textCircular = (TextView) rowView.findViewById(R.id.textoCircularRutaListItem);
        textCircular.setTypeface(tf);
        TextView textTiempo = (TextView) rowView.findViewById(R.id.textoTiempoRutaListItem);
        textTiempo.setTypeface(tf);
        ImageView longitud = (ImageView) rowView.findViewById(R.id.imagenLongitudRutaListItem);
        TextView textLongitud = (TextView) rowView.findViewById(R.id.textoLongitudRutaListItem);
        textLongitud.setTypeface(tf);
        ImageView dificultadMedia = (ImageView) rowView.findViewById(R.id.imagenDificultadRutaListItem);
        TextView textDificultad = (TextView) rowView.findViewById(R.id.textoDificultadRutaListItem);
        textDificultad.setTypeface(tf);
        ImageView flecha = (ImageView) rowView.findViewById(R.id.imagenVerMasPunto);


        // Types are ints compared with Ruta.TipoRuta ordinals, so they depend on that enum's
        // declaration order; any other type keeps the layout's default icon.
        if (values.get(position).getTipoRuta() == Ruta.TipoRuta.COCHE.ordinal()) {
            imageViewTipo.setImageResource(R.drawable.ico_ruta_coche);
        } else if (values.get(position).getTipoRuta() == Ruta.TipoRuta.SENDERISMO.ordinal()) {
            imageViewTipo.setImageResource(R.drawable.ico_ruta_senderismo);
        }

        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.layoutRutaListItem);
        // Odd positions get the lighter shade and even ones the darker, the same colours as the
        // point list.
        if ((position % 2) != 0)
            layout.setBackgroundColor(Color.parseColor("#399a93"));
        else
            layout.setBackgroundColor(Color.parseColor("#188a8a"));

        //Comprobamos el idioma seleccionado para mostrar al usuario
        if (PrirorixApplication.idiomaSeleccionado.equals("ES")) {
            //Pasamos la info de circular en español
            if (values.get(position).isCircular()) {
                textCircular.setText("SI");
            } else {
                textCircular.setText("NO");
            }

            //Pasamos el tiempo
            textTiempo.setText(values.get(position).getTiempo());

            if (values.get(position).getTipoRuta() == Ruta.TipoRuta.COCHE.ordinal()) {
                //Enviamos las variables longitud y dificultad media a desaparecer
                longitud.setVisibility(View.GONE);
                // Car routes hide the length and difficulty fields, both icons and texts.
                textLongitud.setVisibility(View.GONE);
                dificultadMedia.setVisibility(View.GONE);
                textDificultad.setVisibility(View.GONE);
            } else {
                //Añadimos longitud
                textLongitud.setText(values.get(position).getDistancia() + "Km.");

                //Añadimos el dibujo correspondiente a la dificultad
                if (values.get(position).getDificultadMedia() == 1) {
                    // The length is the model value joined to "Km." with no space, so 12.5 shows
                    // as "12.5Km.". Difficulty 1 to 5 sets both the icon and the label; any other
                    // value keeps the layout defaults.
                    dificultadMedia.setImageResource(R.drawable.ico_ruta_dificultad1);
                    textDificultad.setText("Muy Fácil");
                } else if (values.get(position).getDificultadMedia() == 2) {
                    dificultadMedia.setImageResource(R.drawable.ico_ruta_dificultad2);
                    textDificultad.setText("Fácil");
                } else if (values.get(position).getDificultadMedia() == 3) {
                    dificultadMedia.setImageResource(R.drawable.ico_ruta_dificultad3);
                    textDificultad.setText("Media");
                } else if (values.get(position).getDificultadMedia() == 4) {
                    dificultadMedia.setImageResource(R.drawable.ico_ruta_dificultad4);
                    textDificultad.setText("Alta");
                } else if (values.get(position).getDificultadMedia() == 5) {
                    dificultadMedia.setImageResource(R.drawable.ico_ruta_dificultad5);
                    textDificultad.setText("Muy Alta");
                }
            }
        } else if (PrirorixApplication.idiomaSeleccionado.equals("EN")) {
            //Pasamos la info de circular en inglés
            if (values.get(position).isCircular())
                textCircular.setText("YES");
            else
                textCircular.setText("NO");

            //Pasamos el tiempo
            textTiempo.setText(values.get(position).getTiempo());

            // The English block mirrors the Spanish one and differs only in the circular and
            // difficulty words. A change to the display logic in one block has to be copied to the
            // other.
            if (values.get(position).getTipoRuta() == Ruta.TipoRuta.COCHE.ordinal()) {
                //Enviamos las variables longitud y dificultad media a desaparecer
                longitud.setVisibility(View.GONE);
                textLongitud.setVisibility(View.GONE);
                dificultadMedia.setVisibility(View.GONE);
                textDificultad.setVisibility(View.GONE);
            } else {
                //Añadimos longitud
                textLongitud.setText(values.get(position).getDistancia() + "Km.");

                //Añadimos el dibujo correspondiente a la dificultad
                if (values.get(position).getDificultadMedia() == 1) {
                    dificultadMedia.setImageResource(R.drawable.ico_ruta_dificultad1);
                    textDificultad.setText("Very Easy");
                } else if (values.get(position).getDificultadMedia() == 2) {
                    dificultadMedia.setImageResource(R.drawable.ico_ruta_dificultad2);
                    textDificultad.setText("Easy");
                } else if (values.get(position).getDificultadMedia() == 3) {
                    dificultadMedia.setImageResource(R.drawable.ico_ruta_dificultad3);
                    textDificultad.setText("Medium");
                } else if (values.get(position).getDificultadMedia() == 4) {
                    dificultadMedia.setImageResource(R.drawable.ico_ruta_dificultad4);
                    textDificultad.setText("Hight");
                } else if (values.get(position).getDificultadMedia() == 5) {
                    dificultadMedia.setImageResource(R.drawable.ico_ruta_dificultad5);
                    textDificultad.setText("Very Hight");
                }
            }
        }

        // Routes not marked extra hide the label with GONE, so it takes no space in the row.
        if (values.get(position).isExtra()) {
            imageViewEtiqueta.setImageResource(R.drawable.etiqueta_extra);
        } else {
            imageViewEtiqueta.setVisibility(View.GONE);
        }

        // When obtenerDatos.isDescargada returns true for this route's id, the arrow gets a
        // different image; otherwise it keeps the layout's image.
        if (obtenerDatos.isDescargada(context, values.get(position).getIdRuta())) {
            flecha.setImageResource(R.drawable.flecha_avance_resalte_claro);
        }

        return rowView;
    }
}
