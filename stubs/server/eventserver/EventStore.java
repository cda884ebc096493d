/*
 * Store of the stand-in for the app's event server (see EventServer), used by the tests and the
 * start command. It keeps the seed data of data.json in memory as one JSON tree and builds every
 * reply from it, in the shapes the app's parsers read. All methods are synchronized, so the
 * server may call them from several threads.
 */
package eventserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventStore {

    private static final String[] EVENT_PARTS = {"usuario", "tipo_sesion", "sesion", "ponente", "cc"};
    private static final String[] VISIT_PARTS = {"clientes", "grupo_visitas", "visitas", "features", "features_img",
            "clientes_imagenes", "clientes_exito_imagenes", "cliente_checks"};

    private final JSONObject data;
    /** Ids given to rows the app sends start above every id of the seed. */
    private long lastId = 10000;

    EventStore(String seed) throws JSONException {
        data = new JSONObject(seed);
    }

    /** A request the store cannot answer; the message goes back to the app. */
    static class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }

    /**
     * Answers CloudWS_<endpoint>.php with the given parameters, or returns null for an endpoint
     * the store does not know.
     */
    synchronized String reply(String endpoint, Map<String, String> params) throws JSONException {
        if (endpoint.equals("Get_Comentarios_Likes")) {
            return likes(params);
        }
        if (endpoint.equals("Set_Comentario") || endpoint.equals("Set_Like")) {
            try {
                return vote(endpoint.equals("Set_Like"), params);
            } catch (Refusal refusal) {
                return voteReply(1).put("id_voto", refusal.getMessage()).toString();
            }
        }
        try {
            switch (endpoint) {
                case "Get_Evento":
                    return eventByCode(params.get("clave"));
                case "Get_POI":
                    return success(parts(event(params), "tipo_poi", "poi"));
                case "Get_Cont_Emergencias":
                    return success(parts(event(params), "contactos_emergencia"));
                case "Get_Visita":
                    return success(parts(event(params).optJSONObject("visita"), VISIT_PARTS));
                case "Get_Preguntas":
                    return success(new JSONObject().put("sesion", list(event(params), "preguntas")));
                case "Get_Otros":
                    return success(parts(event(params), "documentos", "patrocinadores", "categoria_patrocinadores"));
                case "Get_Alertas":
                    return success(parts(event(params), "alertas"));
                case "Get_Itinerarios":
                    return itinerary(event(params), number(params, "usuario"));
                case "Get_Comentarios":
                    return comments(number(params, "sesion_id"));
                case "Set_Encuesta_Inicio":
                    return saveForm(params);
                case "Set_Calificaciones":
                    return record("calificaciones", new JSONObject()
                            .put("sesion_id", session(params, "sesion_id"))
                            .put("id_usuario", number(params, "id_usuario"))
                            .put("calificacion", number(params, "calificacion")));
                case "Set_Pregunta_Usuario":
                    return record("preguntas_usuario", new JSONObject()
                            .put("sesion_id", session(params, "id_sesion"))
                            .put("id_usuario", number(params, "id"))
                            .put("pregunta", text(params, "pregunta")));
                case "Set_Comentarios":
                    return comment(number(params, "sesion_id"), text(params, "comentario"), text(params, "correo"));
                case "Set_Respuestas":
                    return record("respuestas", new JSONObject().put("id_usuario", number(params, "id"))
                            .put("respuestas", answers(text(params, "resp"))));
                case "Set_Usuario":
                    return saveUser(event(params), number(params, "id_user_eve"), params);
                case "Set_Visita":
                    return saveVisit(params);
                case "Set_Visita_Check":
                    return saveVisitChecks(number(params, "encuesta_id"), text(params, "cliente_visita_exito_id"));
                case "Set_Visita_Imagen":
                    return saveVisitImage(params);
                default:
                    return null;
            }
        } catch (Refusal refusal) {
            return failure(refusal.getMessage());
        }
    }

    /** The rows recorded so far under a top-level name of the store, each as a JSON object text. */
    synchronized List<String> records(String name) throws JSONException {
        List<String> rows = new ArrayList<>();
        JSONArray saved = data.getJSONArray(name);
        for (int i = 0; i < saved.length(); i++) {
            rows.add(saved.getJSONObject(i).toString());
        }
        return rows;
    }

    /** Whether every given name is a text value somewhere in the store (file names, uuids). */
    synchronized boolean mentions(String... names) throws JSONException {
        for (String name : names) {
            if (name.isEmpty() || !mentions(data, name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Weather in the shape of the weather service: the current weather, or a daily forecast of
     * cnt days. Temperatures are derived from the coordinates; the city is the store's nearest
     * venue within one degree.
     */
    synchronized String weather(boolean forecast, Map<String, String> params) throws JSONException, Refusal {
        double lat = coordinate(params, "lat", 90);
        double lon = coordinate(params, "lon", 180);
        JSONObject coord = new JSONObject().put("lat", lat).put("lon", lon);
        JSONObject venue = nearestVenue(lat, lon);
        String city = venue == null ? "" : venue.getString("ciudad");
        String country = venue == null ? "" : venue.getString("pais_codigo");
        int seed = (int) Math.abs(Math.round(lat * 1000 + lon * 1000));
        double base = 30 - 0.45 * Math.abs(lat);
        if (!forecast) {
            return new JSONObject().put("coord", coord).put("name", city)
                    .put("sys", new JSONObject().put("country", country))
                    .put("main", new JSONObject().put("temp", round(base + 0.6)))
                    .put("cod", 200).toString();
        }
        int days = 7;
        if (params.containsKey("cnt")) {
            try {
                days = Math.max(1, Math.min(16, Integer.parseInt(params.get("cnt").trim())));
            } catch (NumberFormatException e) {
                throw new Refusal("cnt is not a number");
            }
        }
        long noon = LocalDate.now(ZoneOffset.UTC).atTime(12, 0).toEpochSecond(ZoneOffset.UTC);
        JSONArray list = new JSONArray();
        for (int i = 0; i < days; i++) {
            double day = base + ((seed + 3 * i) % 7 - 3) * 0.8;
            list.put(new JSONObject().put("dt", noon + i * 86400L)
                    .put("temp", new JSONObject().put("day", round(day))
                            .put("min", round(day - 4 - (seed + i) % 3))
                            .put("max", round(day + 3 + (seed + 2 * i) % 3))));
        }
        JSONObject cityObject = new JSONObject().put("name", city).put("country", country).put("coord", coord);
        return new JSONObject().put("city", cityObject).put("cod", "200").put("cnt", days).put("list", list).toString();
    }

    private String eventByCode(String code) throws JSONException, Refusal {
        if (code == null || code.isEmpty()) {
            throw new Refusal("No event code was given.");
        }
        JSONArray events = data.getJSONArray("eventos");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (event.getString("clave").equals(code)) {
                JSONObject resultset = new JSONObject().put("evento", new JSONArray().put(event.getJSONObject("evento")));
                for (String part : EVENT_PARTS) {
                    resultset.put(part, list(event, part));
                }
                return success(resultset);
            }
        }
        throw new Refusal("The code " + code + " is not registered for any event.");
    }

    /** The stored event named by the "evento" parameter. */
    private JSONObject event(Map<String, String> params) throws JSONException, Refusal {
        return event(number(params, "evento"));
    }

    private JSONObject event(long id) throws JSONException, Refusal {
        JSONArray events = data.getJSONArray("eventos");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (event.getJSONObject("evento").getLong("evento_id") == id) {
                return event;
            }
        }
        throw new Refusal("Event " + id + " is not registered.");
    }

    private String itinerary(JSONObject event, long userId) throws JSONException {
        JSONArray trips = list(event, "itinerarios");
        JSONObject trip = new JSONObject();
        for (int i = 0; i < trips.length(); i++) {
            if (trips.getJSONObject(i).getLong("id_usuario") == userId) {
                trip = trips.getJSONObject(i);
            }
        }
        JSONObject flights = trip.optJSONObject("vuelos");
        JSONObject resultset = new JSONObject()
                .put("vuelos", new JSONObject().put("salida", list(flights, "salida")).put("regreso", list(flights, "regreso")))
                .put("hoteles", list(trip, "hoteles"))
                .put("traslados", list(trip, "traslados"));
        return success(resultset);
    }

    private String comments(long sessionId) throws JSONException, Refusal {
        JSONArray found = new JSONArray();
        JSONArray comments = list(eventOfSession(sessionId), "comentarios");
        for (int j = 0; j < comments.length(); j++) {
            if (comments.getJSONObject(j).getLong("id_ses") == sessionId) {
                found.put(comments.getJSONObject(j));
            }
        }
        return success(new JSONObject().put("calificacion", found));
    }

    /** A session comment by the event's user with that e-mail, seen in the next Get_Comentarios. */
    private String comment(long sessionId, String comment, String email) throws JSONException, Refusal {
        JSONObject event = eventOfSession(sessionId);
        JSONArray users = list(event, "usuario");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("email").equals(email)) {
                event.getJSONArray("comentarios").put(new JSONObject().put("sesion_comentario_id", ++lastId)
                        .put("id_ses", sessionId).put("comentario", comment).put("nombre", user.getString("nombre"))
                        .put("apellidos", user.getString("apellidos")).put("correo", email).put("estatus", 1)
                        .put("fecha_creacion", now()));
                return success(new JSONObject().put("id", lastId));
            }
        }
        throw new Refusal("No attendee of the event has the e-mail " + email + ".");
    }

    /** The registered session named by a parameter. */
    private long session(Map<String, String> params, String name) throws JSONException, Refusal {
        long sessionId = number(params, name);
        eventOfSession(sessionId);
        return sessionId;
    }

    private JSONObject eventOfSession(long sessionId) throws JSONException, Refusal {
        JSONArray events = data.getJSONArray("eventos");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (find(list(event, "sesion"), "sesion_id", sessionId) != null) {
                return event;
            }
        }
        throw new Refusal("Session " + sessionId + " is not registered.");
    }

    /** Appends a row, with a new id, to a top-level list of the store. */
    private String record(String name, JSONObject row) throws JSONException {
        data.getJSONArray(name).put(row.put("id", ++lastId));
        return success(new JSONObject().put("id", lastId));
    }

    /** Poll answers sent as "question-answer" pairs joined by commas. */
    private static JSONArray answers(String pairs) throws JSONException, Refusal {
        JSONArray answers = new JSONArray();
        for (String pair : pairs.split(",")) {
            String[] ids = pair.split("-");
            try {
                answers.put(new JSONObject().put("pregunta_id", Long.parseLong(ids[0].trim()))
                        .put("respuesta_id", Long.parseLong(ids[1].trim())));
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                throw new Refusal("The answer " + pair + " is not question-answer.");
            }
        }
        return answers;
    }

    /** A new like-comment of the event's session, or a like of one, once per user. */
    private String vote(boolean like, Map<String, String> params) throws JSONException, Refusal {
        JSONObject event = event(params);
        long userId = number(params, "usuario");
        if (!like) {
            long sessionId = number(params, "sesion_id");
            String comment = text(params, "comentario").trim();
            if (find(list(event, "sesion"), "sesion_id", sessionId) == null || comment.isEmpty()) {
                throw new Refusal("The comment is empty or its session is not registered.");
            }
            JSONObject user = find(list(event, "usuario"), "id_usuario", userId);
            event.getJSONArray("comentarios_likes").put(new JSONObject().put("comentario_evento", ++lastId)
                    .put("sesion_id", sessionId).put("comentario", comment)
                    .put("creacion", now())
                    .put("nombre", user == null ? "" : user.getString("nombre") + " " + user.getString("apellidos")));
            return voteReply(0).toString();
        }
        long commentId = number(params, "comentario_evento");
        if (find(list(event, "comentarios_likes"), "comentario_evento", commentId) == null) {
            throw new Refusal("The comment " + commentId + " is not registered.");
        }
        JSONArray votes = event.getJSONArray("votos");
        for (int i = 0; i < votes.length(); i++) {
            if (votes.getJSONObject(i).getLong("comentario_evento") == commentId
                    && votes.getJSONObject(i).getLong("id_usuario") == userId) {
                throw new Refusal("You already like this comment.");
            }
        }
        votes.put(new JSONObject().put("comentario_evento", commentId).put("id_usuario", userId));
        return voteReply(0).toString();
    }

    private static JSONObject voteReply(int statusCode) throws JSONException {
        return new JSONObject().put("response", new JSONObject().put("resultset",
                new JSONObject().put("statusCode", statusCode)));
    }

    /** The event's like-comments as seen by one user; errors carry their text under "id_voto". */
    private String likes(Map<String, String> params) throws JSONException {
        JSONObject event;
        long userId;
        try {
            event = event(params);
            userId = number(params, "usuario");
        } catch (Refusal refusal) {
            return new JSONObject().put("response", new JSONObject().put("resultset", new JSONObject()))
                    .put("id_voto", refusal.getMessage()).toString();
        }
        JSONArray votes = list(event, "votos");
        JSONArray comments = list(event, "comentarios_likes");
        JSONArray resultset = new JSONArray();
        for (int i = 0; i < comments.length(); i++) {
            JSONObject comment = comments.getJSONObject(i);
            long commentId = comment.getLong("comentario_evento");
            int count = 0;
            int voted = 0;
            for (int j = 0; j < votes.length(); j++) {
                JSONObject vote = votes.getJSONObject(j);
                if (vote.getLong("comentario_evento") == commentId) {
                    count++;
                    if (vote.getLong("id_usuario") == userId) {
                        voted = 1;
                    }
                }
            }
            resultset.put(new JSONObject().put("comentario_evento", commentId)
                    .put("sesion_id", comment.getLong("sesion_id"))
                    .put("comentario", comment.getString("comentario"))
                    .put("creacion", comment.getString("creacion"))
                    .put("votoUsuario", voted)
                    .put("likes", count)
                    .put("nombre", comment.getString("nombre")));
        }
        return new JSONObject().put("response", new JSONObject().put("resultset", resultset)).toString();
    }

    private String saveForm(Map<String, String> params) throws JSONException, Refusal {
        long age = number(params, "id_edad");
        long gender = number(params, "id_genero");
        long origin = number(params, "id_origen");
        JSONObject answer = new JSONObject().put("id_encuesta", ++lastId).put("id_edad", age)
                .put("id_genero", gender).put("id_origen", origin)
                .put("origen", params.containsKey("origen") ? params.get("origen") : "");
        data.getJSONArray("encuestas_inicio").put(answer);
        return success(new JSONObject().put("id_encuesta", answer.getLong("id_encuesta")));
    }

    /** Records the user's own data under the event; the next event download carries it. */
    private String saveUser(JSONObject event, long userId, Map<String, String> params) throws JSONException, Refusal {
        JSONObject user = find(list(event, "usuario"), "id_usuario", userId);
        if (user == null) {
            throw new Refusal("User " + userId + " is not registered for this event.");
        }
        for (String field : new String[]{"nombre", "apellidos", "email", "empresa", "puesto", "lada", "telefono", "pais"}) {
            user.put(field, params.containsKey(field) ? params.get(field) : "");
        }
        return success(new JSONObject().put("id_usuario", userId));
    }

    /** A visit report of one of the event's client visits; its new id is the report's encuesta id. */
    private String saveVisit(Map<String, String> params) throws JSONException, Refusal {
        long visitId = number(params, "cliente_visita_id");
        JSONObject visits = event(number(params, "evento_id")).optJSONObject("visita");
        if (find(list(visits, "clientes"), "cliente_visita_id", visitId) == null) {
            throw new Refusal("The visit " + visitId + " is not one of this event.");
        }
        JSONObject report = new JSONObject().put("encuesta_id", ++lastId).put("cliente_visita_id", visitId)
                .put("evento_id", number(params, "evento_id")).put("usuario_id", number(params, "usuario_id"))
                .put("comentario", text(params, "comentario")).put("calificacion", number(params, "calificacion"));
        data.getJSONArray("visitas_enviadas").put(report);
        return success(new JSONObject().put("encuesta_id", lastId));
    }

    /** The success checks, given as ids joined by commas, ticked in a report of their visit. */
    private String saveVisitChecks(long reportId, String ids) throws JSONException, Refusal {
        JSONObject report = report(reportId);
        JSONArray checks = new JSONArray();
        for (String id : ids.split(",")) {
            JSONObject check = null;
            try {
                check = checkOfVisit(Long.parseLong(id.trim()), report.getLong("cliente_visita_id"));
            } catch (NumberFormatException e) {
                // refused below
            }
            if (check == null) {
                throw new Refusal("The check " + id + " is not one of this visit.");
            }
            checks.put(check.getLong("cliente_visita_exito_id"));
        }
        data.getJSONArray("visitas_checks").put(new JSONObject().put("encuesta_id", reportId)
                .put("cliente_visita_exito_id", checks));
        return success(new JSONObject().put("encuesta_id", reportId));
    }

    /** A photo of a report: its file name and size, with its comment. */
    private String saveVisitImage(Map<String, String> params) throws JSONException, Refusal {
        long reportId = number(params, "encuesta_id");
        report(reportId);
        if (!params.containsKey("imagen_bytes")) {
            throw new Refusal("No image was sent.");
        }
        data.getJSONArray("visitas_imagenes").put(new JSONObject().put("encuesta_id", reportId)
                .put("comentario", params.containsKey("comentario") ? params.get("comentario") : "")
                .put("archivo", params.get("imagen")).put("bytes", Long.parseLong(params.get("imagen_bytes"))));
        return success(new JSONObject().put("encuesta_id", reportId));
    }

    private JSONObject report(long reportId) throws JSONException, Refusal {
        JSONObject report = find(data.getJSONArray("visitas_enviadas"), "encuesta_id", reportId);
        if (report == null) {
            throw new Refusal("The report " + reportId + " was not sent.");
        }
        return report;
    }

    private JSONObject checkOfVisit(long checkId, long visitId) throws JSONException {
        JSONArray events = data.getJSONArray("eventos");
        for (int i = 0; i < events.length(); i++) {
            JSONObject check = find(list(events.getJSONObject(i).optJSONObject("visita"), "cliente_checks"),
                    "cliente_visita_exito_id", checkId);
            if (check != null && check.getLong("cliente_visita_id") == visitId) {
                return check;
            }
        }
        return null;
    }

    private JSONObject nearestVenue(double lat, double lon) throws JSONException {
        JSONObject nearest = null;
        double best = 1.0;
        JSONArray events = data.getJSONArray("eventos");
        for (int i = 0; i < events.length(); i++) {
            JSONArray venues = list(events.getJSONObject(i), "cc");
            for (int j = 0; j < venues.length(); j++) {
                JSONObject venue = venues.getJSONObject(j);
                double distance = Math.hypot(venue.getDouble("cc_gps_lat") - lat, venue.getDouble("cc_gps_lng") - lon);
                if (distance <= best) {
                    best = distance;
                    nearest = venue;
                }
            }
        }
        return nearest;
    }

    private static boolean mentions(Object value, String name) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                if (mentions(object.get(keys.next()), name)) {
                    return true;
                }
            }
            return false;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                if (mentions(array.get(i), name)) {
                    return true;
                }
            }
            return false;
        }
        return name.equals(value);
    }

    /** A new object holding the named arrays of the source (empty arrays where it has none). */
    private static JSONObject parts(JSONObject source, String... names) throws JSONException {
        JSONObject result = new JSONObject();
        for (String name : names) {
            result.put(name, list(source, name));
        }
        return result;
    }

    private static JSONArray list(JSONObject source, String name) {
        JSONArray array = source == null ? null : source.optJSONArray(name);
        return array == null ? new JSONArray() : array;
    }

    private static JSONObject find(JSONArray rows, String key, long id) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getLong(key) == id) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static long number(Map<String, String> params, String name) throws Refusal {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Refusal("The parameter " + name + " is missing.");
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new Refusal("The parameter " + name + " is not a number.");
        }
    }

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).withNano(0).toString().replace('T', ' ');
    }

    private static String text(Map<String, String> params, String name) throws Refusal {
        String value = params.get(name);
        if (value == null) {
            throw new Refusal("The parameter " + name + " is missing.");
        }
        return value;
    }

    private static double coordinate(Map<String, String> params, String name, double limit) throws Refusal {
        String text = params.get(name);
        try {
            double value = text == null ? Double.NaN : Double.parseDouble(text.trim());
            if (Math.abs(value) <= limit) {
                return value;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refusal("wrong " + (name.equals("lat") ? "latitude" : "longitude"));
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String success(JSONObject resultset) throws JSONException {
        return envelope(0, "OK", resultset);
    }

    private static String failure(String message) throws JSONException {
        return envelope(1, message, new JSONObject());
    }

    private static String envelope(int status, String message, JSONObject resultset) throws JSONException {
        JSONObject response = new JSONObject().put("statuscode", status).put("statusmessage", message)
                .put("resultset", resultset);
        return new JSONObject().put("response", response).toString();
    }
}
