/*
 * Stand-in for the app's REST server (PrirorixRestService, under Constantes.BASEURL) and for the
 * files it serves (Constantes.BASEURL2 + "/" + relative path). It answers from the sample data in
 * stubs/server/datos/datos.json and keeps, per phone, its downloads, the version it has of each
 * route and its purchases. Purchases and coupon codes come only from a test's own call.
 */
package com.prirorix.servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ServidorRutas {

    private static final String REST = "/PruebaService/rest/first/";
    private static final Path DATOS = Paths.get("stubs", "server", "datos").toAbsolutePath();
    /** "Cerca" means within this many kilometres, nearest first. */
    private static final double RADIO_KM = 30;
    /** Keys of the sample data that only the server reads; they are left out of every answer. */
    private static final List<String> INTERNOS = Arrays.asList("version", "descargas", "tags", "fotos", "puntos");

    private static String url;
    private static JsonArray rutas, servicios;
    /** "idRuta/idTelefono" -> version of the route that phone holds (0: downloaded, not yet updated). */
    private static final Map<String, Integer> versiones = new ConcurrentHashMap<>();
    /** "idRuta/idTelefono" */
    private static final Set<String> compras = ConcurrentHashMap.newKeySet();
    /** "idRuta/codigo" */
    private static final Set<String> cupones = ConcurrentHashMap.newKeySet();

    /** Starts the server once, on 127.0.0.1 and a free port, and returns its base URL. */
    public static synchronized String start() {
        if (url == null) {
            try {
                JsonObject datos = new JsonParser().parse(
                        new String(Files.readAllBytes(DATOS.resolve("datos.json")), UTF_8)).getAsJsonObject();
                rutas = datos.getAsJsonArray("rutas");
                servicios = datos.getAsJsonArray("servicios");
                HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                servidor.createContext("/", ServidorRutas::atender);
                servidor.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread hilo = new Thread(r, "ServidorRutas");
                    hilo.setDaemon(true);
                    return hilo;
                }));
                servidor.start();
                url = "http://127.0.0.1:" + servidor.getAddress().getPort();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return url;
    }

    /** Makes canjearCodigo accept this code for this route (and then count the route as bought). */
    public static void registrarCupon(int idRuta, String codigo) {
        cupones.add(idRuta + "/" + codigo);
    }

    public static void registrarCompra(int idRuta, String idTelefono) {
        compras.add(idRuta + "/" + idTelefono);
    }

    private static void atender(HttpExchange intercambio) throws IOException {
        String camino = intercambio.getRequestURI().getRawPath();
        try {
            byte[] cuerpo;
            if (camino.startsWith(REST)) {
                String[] p = camino.substring(REST.length()).split("/");
                for (int i = 0; i < p.length; i++)
                    p[i] = URLDecoder.decode(p[i], "UTF-8");
                cuerpo = responder(p).toString().getBytes(UTF_8);
                intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            } else {
                Path archivo = DATOS.resolve(URLDecoder.decode(camino.substring(1), "UTF-8")).normalize();
                if (!archivo.startsWith(DATOS) || !Files.isRegularFile(archivo))
                    throw new NoSuchElementException(camino);
                cuerpo = Files.readAllBytes(archivo);
            }
            intercambio.sendResponseHeaders(200, cuerpo.length);
            intercambio.getResponseBody().write(cuerpo);
        } catch (RuntimeException e) {
            // an unknown id, path or file
            intercambio.sendResponseHeaders(404, -1);
        } catch (IOException e) {
            // the client hung up first (DownloadTask's first pass only reads the length)
        } finally {
            intercambio.close();
        }
    }

    private static JsonElement responder(String[] p) {
        switch (p[0]) {
            case "rutasMapaIsComprada":
            case "rutasBusquedaAvanzadaIsComprada":
                return rutas(p[1], p[2], r -> true, r -> entero(r, "idRuta"));
            case "topDescargasIsComprada":
                return rutas(p[1], p[2], r -> true, r -> -(entero(r, "descargas") + descargas(r)));
            case "rutasCercaIsComprada": {
                double lat = Double.parseDouble(p[2]), lon = Double.parseDouble(p[3]);
                return rutas(p[1], p[4], r -> km(r, lat, lon) <= RADIO_KM, r -> km(r, lat, lon));
            }
            case "rutasTagIsComprada":
                return rutas(p[1], p[2], r -> tiene(r, p[3]), r -> entero(r, "idRuta"));
            case "misRutas":
                return rutas(p[1], p[2], r -> versiones.containsKey(clave(r, p[2])) || compras.contains(clave(r, p[2])),
                        r -> entero(r, "idRuta"));
            case "rutaIsComprada":
                return publica(ruta(p[2], p[1]), p[3]);
            case "rutasCercaServicio": {
                JsonObject s = servicio(p[2]);
                double lat = s.get("latitud").getAsDouble(), lon = s.get("longitud").getAsDouble();
                return rutas(p[1], p[3], r -> km(r, lat, lon) <= RADIO_KM, r -> km(r, lat, lon));
            }
            case "Puntos": {
                JsonArray puntos = new JsonArray();
                objetos(ruta(p[1], null).getAsJsonArray("puntos")).forEach(lp -> puntos.add(lp.get("punto")));
                return puntos;
            }
            case "imagenesRuta":
                return ruta(p[1], null).get("fotos");
            case "imagenesPunto":
                return objetos(ruta(p[1], null).getAsJsonArray("puntos"))
                        .filter(lp -> lp.getAsJsonObject("punto").get("idPunto").getAsString().equals(p[2]))
                        .findFirst().get().get("fotos");
            case "imagenesServicio":
                return servicio(p[1]).get("fotos");
            case "servicios":
                // a service carries its texts in every language, so the language filters nothing
                return servicios(s -> p.length < 3 || tiene(s, p[2]), s -> entero(s, "idServicio"));
            case "serviciosCerca": {
                JsonObject r = ruta(p[2], p[1]);
                double lat = r.get("latitudInicio").getAsDouble(), lon = r.get("longitudInicio").getAsDouble();
                return servicios(s -> km(s, lat, lon) <= RADIO_KM, s -> km(s, lat, lon));
            }
            case "servicio":
                return publica(servicio(p[2]), null);
            case "canjearCodigo": {
                boolean valido = cupones.contains(entero(ruta(p[1], null), "idRuta") + "/" + p[2]);
                if (valido)
                    compras.add(clave(ruta(p[1], null), p[3]));
                return new JsonPrimitive(valido);
            }
            case "datosCompletosDescargaRutaIsComprada": {
                JsonObject r = ruta(p[2], p[1]), datos = new JsonObject();
                datos.add("ruta", publica(r, p[3]));
                datos.add("fotos", r.get("fotos"));
                datos.add("puntos", r.get("puntos"));
                return datos;
            }
            case "comprada":
                return new JsonPrimitive(compras.contains(clave(ruta(p[1], null), p[2])));
            case "necesitaActualizar": {
                JsonObject r = ruta(p[1], null);
                Integer version = versiones.get(clave(r, p[2]));
                return new JsonPrimitive(version != null && version < entero(r, "version"));
            }
            case "rutaActualizada": {
                JsonObject r = ruta(p[1], null);
                versiones.put(clave(r, p[2]), entero(r, "version"));
                return new JsonPrimitive(true);
            }
            case "descargarRuta":
                versiones.putIfAbsent(clave(ruta(p[1], null), p[2]), 0);
                return new JsonPrimitive(true);
            default:
                throw new NoSuchElementException(p[0]);
        }
    }

    /** The routes in that language that pass the filter, in the given order, as that phone sees them. */
    private static JsonArray rutas(String idioma, String idTelefono, Predicate<JsonObject> filtro,
            ToDoubleFunction<JsonObject> orden) {
        JsonArray lista = new JsonArray();
        objetos(rutas).filter(r -> r.get("idioma").getAsString().equals(idioma)).filter(filtro)
                .sorted(Comparator.comparingDouble(orden)).forEach(r -> lista.add(publica(r, idTelefono)));
        return lista;
    }

    private static JsonArray servicios(Predicate<JsonObject> filtro, ToDoubleFunction<JsonObject> orden) {
        JsonArray lista = new JsonArray();
        objetos(servicios).filter(filtro).sorted(Comparator.comparingDouble(orden))
                .forEach(s -> lista.add(publica(s, null)));
        return lista;
    }

    /** The route with that id (and language, when given); none answers 404. */
    private static JsonObject ruta(String id, String idioma) {
        return objetos(rutas).filter(r -> r.get("idRuta").getAsString().equals(id)
                && (idioma == null || r.get("idioma").getAsString().equals(idioma))).findFirst().get();
    }

    private static JsonObject servicio(String id) {
        return objetos(servicios).filter(s -> s.get("idServicio").getAsString().equals(id)).findFirst().get();
    }

    /** A copy without the server's own keys; a route also tells whether that phone bought it. */
    private static JsonObject publica(JsonObject o, String idTelefono) {
        JsonObject copia = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (!INTERNOS.contains(e.getKey()))
                copia.add(e.getKey(), e.getValue());
        if (idTelefono != null)
            copia.addProperty("comprada", compras.contains(clave(o, idTelefono)));
        return copia;
    }

    private static Stream<JsonObject> objetos(JsonArray a) {
        return StreamSupport.stream(a.spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    private static int entero(JsonObject o, String clave) {
        return o.get(clave).getAsInt();
    }

    private static String clave(JsonObject ruta, String idTelefono) {
        return entero(ruta, "idRuta") + "/" + idTelefono;
    }

    private static long descargas(JsonObject ruta) {
        return versiones.keySet().stream().filter(k -> k.startsWith(entero(ruta, "idRuta") + "/")).count();
    }

    private static boolean tiene(JsonObject o, String tag) {
        for (JsonElement t : o.getAsJsonArray("tags"))
            if (t.getAsString().equalsIgnoreCase(tag))
                return true;
        return false;
    }

    /** Great-circle distance in km from a route's start or a service to the point. */
    private static double km(JsonObject o, double lat, double lon) {
        double oLat = (o.has("latitudInicio") ? o.get("latitudInicio") : o.get("latitud")).getAsDouble();
        double oLon = (o.has("longitudInicio") ? o.get("longitudInicio") : o.get("longitud")).getAsDouble();
        double a = Math.pow(Math.sin(Math.toRadians(lat - oLat) / 2), 2) + Math.cos(Math.toRadians(oLat))
                * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(Math.toRadians(lon - oLon) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }
}
