package org.lormetro.polarishtc.data;

import com.calvidex.cloudtools.network.NetworkTools;
import com.calvidex.cloudtools.network.WSRestful;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Request helpers of NetworkOperations: every reply comes back as the server's bare body.
 */
public abstract class NetworkUtils extends NetworkTools {

    /**
     * Java system property that points the code's fixed hosts at another server, such as the
     * stand-in on this machine ("http://127.0.0.1:8080"). Unset, the code keeps its own hosts.
     */
    public static final String SERVER_PROPERTY = "polarishtc.server";

    private static final String UPLOAD_IMAGE_URL =
            "http://app.conference-platform.example/sites/summit-site/CloudWS/CloudWS_Set_Visita_Imagen.php";

    private static final String ENVELOPE_START =
            "{\"" + REQUEST_STATUS_CODE + "\": 0,\"" + REQUEST_SERVER_RESPONSE + "\": ";

    /**
     * The url, with its scheme and host replaced by the server that SERVER_PROPERTY names.
     */
    static String host(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null ? url : server + url.substring(url.indexOf('/', "http://".length()));
    }

    static String retrieveData(String url) throws IOException {
        return unwrap(retrieveDataGet(url));
    }

    protected static String retrieveDataPost(String url, RequestBody body) throws IOException {
        return unwrap(WSRestful.retrieveDataPost(url, body));
    }

    /**
     * Takes the server's body out of the envelope the cloudtools helpers build. A 4xx reply, or
     * no reply at all, is an IOException, as a 5xx reply already is.
     */
    private static String unwrap(String envelope) throws IOException {
        if (envelope == null || !envelope.startsWith(ENVELOPE_START)) {
            throw new IOException("Request failed: " + envelope);
        }
        String body = envelope.substring(ENVELOPE_START.length(), envelope.length() - 1);
        return body.equals("\"\"") ? "" : body;
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value.replace(" ", "%20");
        }
    }

    /**
     * The stored event code is already encoded, so it is decoded first: encoding it again would
     * change it on every refresh.
     */
    static String parseEvent(String eventCode) {
        try {
            return encode(URLDecoder.decode(eventCode, "UTF-8"));
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return encode(eventCode);
        }
    }

    static String parseIdEvent(String eventId) {
        return encode(String.valueOf(eventId).trim());
    }

    static String parseQuestion(String question) {
        return encode(question);
    }

    /**
     * The language of the server's texts: Spanish on a Spanish device, English otherwise.
     */
    static String parseLang() {
        return "es".equals(Locale.getDefault().getLanguage()) ? "es" : "en";
    }

    static RequestBody buildLikesRequestBody(long eventId, long userId) {
        return new FormBody.Builder()
                .add("evento", String.valueOf(eventId))
                .add("usuario", String.valueOf(userId))
                .build();
    }

    static RequestBody buildSendLikeCommentRequestBody(long eventId, long sessionId, long userId, String comment) {
        return new FormBody.Builder()
                .add("evento", String.valueOf(eventId))
                .add("sesion_id", String.valueOf(sessionId))
                .add("usuario", String.valueOf(userId))
                .add("comentario", comment)
                .build();
    }

    static RequestBody buildSendLikeRequestBody(long eventId, long sessionId, long userId, long commentId) {
        return new FormBody.Builder()
                .add("evento", String.valueOf(eventId))
                .add("sesion_id", String.valueOf(sessionId))
                .add("usuario", String.valueOf(userId))
                .add("comentario_evento", String.valueOf(commentId))
                .build();
    }

    /**
     * Uploads a visit photo, with its comment, for the visit survey encuestaId.
     */
    static String sendPendingImageInternal(String filePath, String comment, String encuestaId) throws IOException {
        File image = new File(filePath);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("encuesta_id", encuestaId)
                .addFormDataPart("comentario", comment == null ? "" : comment)
                .addFormDataPart("imagen", image.getName(),
                        RequestBody.create(MediaType.parse("image/jpeg"), image))
                .build();
        return retrieveDataPost(host(UPLOAD_IMAGE_URL), body);
    }
}
