package com.calvidex.cloudtools.network;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * Clase abstracta encargada de generalizar el estándar de
 * consumo de servicios restful
 *
 */
public abstract class WSRestful {

    /**
     * Both timeouts are in seconds and are applied to every client created below.
     */
    private static final int CONNECTION_TIMEOUT = 15;
    private static final int SOCKET_TIMEOUT = 15;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Obtiene el objeto encargado de la comunicación HTTP
     * para poder ejecutar las operaciones REST
     *
     * @return cliente HTTP que implementa el protocolo
     */
    private static OkHttpClient getOkHttpClient(){
        // A new client, with its own connection pool, is built for every request, so no connection
        // is reused between calls.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        clientBuilder.readTimeout(SOCKET_TIMEOUT, TimeUnit.SECONDS);
        return clientBuilder.build();
    }

    /**
     * Obtiene la respuesta de una petición
     * de tipo GET.
     *
     * @param endpoint la dirección a la que se enviará la petición
     * @return el resultado de la petición en JSON
     * @throws IOException si hubo un error de comunicación
     */
    protected static String retrieveDataGet(String endpoint) throws IOException {
        return retrieveDataGet(endpoint, null);
    }

    /**
     * Obtiene la respuesta de una petición
     * de tipo GET.
     *
     * @param endpoint la dirección a la que se enviará la petición
     * @param headers  lista de parámetros estándar del encabezado
     * @return el resultado de la petición en JSON
     * @throws IOException si hubo un error de comunicación
     */
    protected static String retrieveDataGet(String endpoint, HashMap<String, String> headers) throws IOException {
        String responseString;
        // Only spaces are percent-encoded. url() throws IllegalArgumentException for an invalid
        // http or https URL.
        String s = endpoint.replace(" ", "%20");
        Request.Builder requestBuilder = new Request.Builder()
                .url(s)
                .get();
        appendHeaders(headers,requestBuilder);
        OkHttpClient client = getOkHttpClient();
        Request request = requestBuilder.build();

        //server response (consider errors as server response too)
        Response response = client.newCall(request).execute();

        // Throws IOException for codes outside 2xx and 4xx. A 4xx response is returned inside the
        // envelope with status 1.
        responseString = buildResponseString(response);

        Logger(s, null, request, null, responseString, "GET");

        return responseString;
    }

    /**
     * Obtiene la respuesta de una petición
     * de tipo POST.
     *
     * @param endpoint la dirección a la que se enviará la petición
     * @return el resultado de la petición en JSON
     * @throws IOException si hubo un error de comunicación
     */
    protected static String retrieveDataPost(String endpoint) throws IOException {
        // Passing an empty json makes the full overload send {} as the body.
        return retrieveDataPost(endpoint, "", null);
    }

    /**
     * Obtiene la respuesta de una petición
     * de tipo POST.
     *
     * @param endpoint la dirección a la que se enviará la petición
     * @param json        cuerpo de la petición en formato JSON
     * @return el resultado de la petición en JSON
     * @throws IOException si hubo un error de comunicación
     */
    protected static String retrieveDataPost(String endpoint, String json) throws IOException {
        return retrieveDataPost(endpoint, json, null);
    }

    /**
     * Obtiene la respuesta de una petición
     * de tipo POST.
     *
     * @param endpoint la dirección a la que se enviará la petición
     * @param headers     lista de parámetros estándar del encabezado
     * @return el resultado de la petición en JSON
     * @throws IOException si hubo un error de comunicación
     */
    protected static String retrieveDataPost(String endpoint, HashMap<String, String> headers) throws IOException {
        return retrieveDataPost(endpoint, "", headers);
    }

    /**
     * Obtiene la respuesta de una petición
     * de tipo POST.
     *
     * @param endpoint la dirección a la que se enviará la petición
     * @param json        cuerpo de la petición en formato JSON
     * @param headers     lista de parámetros estándar del encabezado
     * @return el resultado de la petición en JSON
     * @throws IOException si hubo un error de comunicación
     */
    protected static String retrieveDataPost(String endpoint, String json, HashMap<String, String> headers) throws IOException {
        String responseString;
        String s = endpoint.replace(" ", "%20");
        Request.Builder requestBuilder = new Request.Builder()
                .url(s);

        // Null or empty json is sent as the literal {}, so a POST always carries a body.
        if (json != null && !json.isEmpty()) {
            // Normalize the JSON String
            // Converts the JSON string from UTF* to ASCII format
            json = Normalizer.normalize(json, Normalizer.Form.NFD);
            // NFD followed by this pattern keeps only ASCII, so "café" is sent as "cafe".
            // Characters with no ASCII base are dropped.
            json = json.replaceAll("[^\\p{ASCII}]", "");

            RequestBody requestBody = RequestBody.create(JSON, json);
            requestBuilder.post(requestBody);

        } else {
            RequestBody requestBody = RequestBody.create(JSON, "{}");
            requestBuilder.post(requestBody);
        }

        appendHeaders(headers,requestBuilder);

        OkHttpClient client = getOkHttpClient();
        Request request = requestBuilder.build();

        //server response (consider errors as server response too)
        Response response = client.newCall(request).execute();

        responseString = buildResponseString(response);

        // Logger receives the json after ASCII reduction, not the caller's original string.
        Logger(s, json, request, null, responseString, "POST");

        return responseString;
    }

    /**
     * Obtiene la respuesta de una petición
     * de tipo POST.
     *
     * @param endpoint la dirección a la que se enviará la petición
     * @param requestBody cuerpo de la petición
     * @return el resultado de la petición en JSON
     * @throws IOException si hubo un error de comunicación
     */
    protected static String retrieveDataPost(String endpoint, RequestBody requestBody) throws IOException {
        return retrieveDataPost(endpoint, requestBody, null);
    }

    /**
     * Obtiene la respuesta de una petición
     * de tipo POST.
     *
     * @param endpoint la dirección a la que se enviará la petición
     * @param requestBody cuerpo de la petición
     * @param headers     lista de parámetros estándar del encabezado
     * @return el resultado de la petición en JSON
     * @throws IOException si hubo un error de comunicación
     */
    protected static String retrieveDataPost(String endpoint, RequestBody requestBody, HashMap<String, String> headers) throws IOException {
        String responseString = null;
        // A null body sends no request at all, and the method returns null.
        if (requestBody != null) {
            String s = endpoint.replace(" ", "%20");
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(s);
            requestBuilder.post(requestBody);

            appendHeaders(headers,requestBuilder);
            Request request = requestBuilder.build();

            OkHttpClient client = getOkHttpClient();

            //server response (consider errors as server response too)
            Response response = client.newCall(request).execute();

            responseString = buildResponseString(response);

            Logger(s, null, request, requestBody, responseString, "POST");
        }

        return responseString;
    }

    /**
     * Obtiene la respuesta de una petición
     * de tipo PUT.
     *
     * @param endpoint la dirección a la que se enviará la petición
     * @return el resultado de la petición en JSON
     * @throws IOException si hubo un error de comunicación
     */
    protected static String retrieveDataPut(String endpoint) throws IOException {
        return retrieveDataPut(endpoint, "", null);
    }

    /**
     * Obtiene la respuesta de una petición
     * de tipo PUT.
     *
     * @param endpoint la dirección a la que se enviará la petición
     * @param json        cuerpo de la petición en formato JSON
     * @return el resultado de la petición en JSON
     * @throws IOException si hubo un error de comunicación
     */
    protected static String retrieveDataPut(String endpoint, String json) throws IOException {
        return retrieveDataPut(endpoint, json, null);
    }

    /**
     * Obtiene la respuesta de una petición
     * de tipo PUT.
     *
     * @param endpoint la dirección a la que se enviará la petición
     * @param headers     lista de parámetros estándar del encabezado
     * @return el resultado de la petición en JSON
     * @throws IOException si hubo un error de comunicación
     */
    protected static String retrieveDataPut(String endpoint, HashMap<String, String> headers) throws IOException {
        return retrieveDataPut(endpoint, "", headers);
    }

    /**
     * Obtiene la respuesta de una petición
     * de tipo PUT.
     *
     * @param endpoint la dirección a la que se enviará la petición
     * @param json        cuerpo de la petición en formato JSON
     * @param headers     lista de parámetros estándar del encabezado
     * @return el resultado de la petición en JSON
     * @throws IOException si hubo un error de comunicación
     */
    protected static String retrieveDataPut(String endpoint, String json, HashMap<String, String> headers) throws IOException {

        String responseString;

        OkHttpClient client = getOkHttpClient();

        String s = endpoint.replace(" ", "%20");
        Request.Builder requestBuilder = new Request.Builder()
                .url(s);

        // As with POST, null or empty json is replaced by {}, so a PUT always carries a body.
        if (json != null && !json.isEmpty()) {

            // Normalize the JSON String if it isn't empty.
            json = Normalizer.normalize(json, Normalizer.Form.NFD);
            // Accented letters lose their marks, so "é" becomes "e". Other non-ASCII characters
            // are removed.
            json = json.replaceAll("[^\\p{ASCII}]", "");
            RequestBody requestBody = RequestBody.create(JSON, json);

            requestBuilder.put(requestBody);

        } else {
            RequestBody requestBody = RequestBody.create(JSON, "{}");
            requestBuilder.put(requestBody);
        }


        appendHeaders(headers,requestBuilder);

        Request request = requestBuilder.build();

        //server response (consider errors as server response too)
        Response response = client.newCall(request).execute();

        responseString = buildResponseString(response);

        Logger(s, json, request, null, responseString, "PUT");

        return responseString;
    }

    /**
     * Obtiene la respuesta de una petición
     * de tipo PUT.
     *
     * @param endpoint la dirección a la que se enviará la petición
     * @param requestBody cuerpo de la petición
     * @return el resultado de la petición en JSON
     * @throws IOException si hubo un error de comunicación
     */
    protected static String retrieveDataPut(String endpoint, RequestBody requestBody) throws IOException {
        return retrieveDataPut(endpoint, requestBody, null);
    }

    /**
     * Obtiene la respuesta de una petición
     * de tipo PUT.
     *
     * @param endpoint la dirección a la que se enviará la petición
     * @param requestBody cuerpo de la petición
     * @param headers     lista de parámetros estándar del encabezado
     * @return el resultado de la petición en JSON
     * @throws IOException si hubo un error de comunicación
     */
    protected static String retrieveDataPut(String endpoint, RequestBody requestBody, HashMap<String, String> headers) throws IOException {
        String responseString = null;
        // A null body sends no request at all, and the method returns null.
        if (requestBody != null) {
            String s = endpoint.replace(" ", "%20");
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(s);
            requestBuilder.put(requestBody);

            appendHeaders(headers,requestBuilder);
            Request request = requestBuilder.build();

            OkHttpClient client = getOkHttpClient();

            //server response (consider errors as server response too)
            Response response = client.newCall(request).execute();

            responseString = buildResponseString(response);

            Logger(s, null, request, requestBody, responseString, "PUT");
        }

        return responseString;
    }

    /**
     * Obtiene la respuesta de una petición
     * de tipo DELETE.
     *
     * @param endpoint la dirección a la que se enviará la petición
     * @return el resultado de la petición en JSON
     * @throws IOException si hubo un error de comunicación
     */
    protected static String retrieveDataDelete(String endpoint) throws IOException {
        return retrieveDataDelete(endpoint, "", null);
    }

    /**
     * Obtiene la respuesta de una petición
     * de tipo DELETE.
     *
     * @param endpoint la dirección a la que se enviará la petición
     * @param json        cuerpo de la petición en formato JSON
     * @return el resultado de la petición en JSON
     * @throws IOException si hubo un error de comunicación
     */
    protected static String retrieveDataDelete(String endpoint, String json) throws IOException {
        return retrieveDataDelete(endpoint, json, null);
    }

    /**
     * Obtiene la respuesta de una petición
     * de tipo DELETE.
     *
     * @param endpoint la dirección a la que se enviará la petición
     * @param headers     lista de parámetros estándar del encabezado
     * @return el resultado de la petición en JSON
     * @throws IOException si hubo un error de comunicación
     */
    protected static String retrieveDataDelete(String endpoint, HashMap<String, String> headers) throws IOException {
        return retrieveDataDelete(endpoint, "", headers);
    }

    /**
     * Obtiene la respuesta de una petición
     * de tipo DELETE.
     *
     * @param endpoint la dirección a la que se enviará la petición
     * @param json        cuerpo de la petición en formato JSON
     * @param headers     lista de parámetros estándar del encabezado
     * @return el resultado de la petición en JSON
     * @throws IOException si hubo un error de comunicación
     */
    protected static String retrieveDataDelete(String endpoint, String json, HashMap<String, String> headers) throws IOException {

        String responseString;

        OkHttpClient client = getOkHttpClient();

        String s = endpoint.replace(" ", "%20");
        Request.Builder requestBuilder = new Request.Builder()
                .url(s);

        // Unlike POST and PUT, null or empty json here sends DELETE with no body rather than {}.
        if (json != null && !json.isEmpty()) {
            json = Normalizer.normalize(json, Normalizer.Form.NFD);
            json = json.replaceAll("[^\\p{ASCII}]", "");
            RequestBody requestBody = RequestBody.create(JSON, json);

            requestBuilder.delete(requestBody);
        } else {
            // delete() with no argument sends the method without a request body.
            requestBuilder.delete();
        }

        appendHeaders(headers,requestBuilder);
        Request request = requestBuilder.build();

        //server response (consider errors as server response too)
        Response response = client.newCall(request).execute();

        responseString = buildResponseString(response);

        Logger(s, json, request, null, responseString, "DELETE");

        return responseString;
    }

    /**
     * Obtiene la respuesta de una petición
     * de tipo DELETE.
     *
     * @param endpoint la dirección a la que se enviará la petición
     * @param requestBody cuerpo de la petición
     * @return el resultado de la petición en JSON
     * @throws IOException si hubo un error de comunicación
     */
    protected static String retrieveDataDelete(String endpoint, RequestBody requestBody) throws IOException {
        return retrieveDataDelete(endpoint, requestBody, null);
    }

    /**
     * Obtiene la respuesta de una petición
     * de tipo DELETE.
     *
     * @param endpoint la dirección a la que se enviará la petición
     * @param requestBody cuerpo de la petición
     * @param headers     lista de parámetros estándar del encabezado
     * @return el resultado de la petición en JSON
     * @throws IOException si hubo un error de comunicación
     */
    protected static String retrieveDataDelete(String endpoint, RequestBody requestBody, HashMap<String, String> headers) throws IOException {
        String responseString = null;
        // A null body sends no request at all, and the method returns null.
        if (requestBody != null) {
            String s = endpoint.replace(" ", "%20");
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(s);
            requestBuilder.delete(requestBody);

            appendHeaders(headers,requestBuilder);
            Request request = requestBuilder.build();

            OkHttpClient client = getOkHttpClient();

            //server response (consider errors as server response too)
            Response response = client.newCall(request).execute();

            responseString = buildResponseString(response);

            Logger(s, null, request, requestBody, responseString, "DELETE");
        }

        return responseString;
    }

    /**
     * Método para propósito de depuración; actualmente no registra nada.
     */
    private static void Logger(String endpoint, String json, Request requestHeaders, RequestBody requestBody, String serverResponse, String requestType) {
    }

    /**
     * keySet() and values() of an unchanged HashMap iterate in the same order, so index i pairs
     * each name with its own value. A null map adds nothing.
     */
    private static void appendHeaders(HashMap<String, String> headers, Request.Builder requestBuilder) {
        if (headers != null) {
            int headersSize = headers.size();
            ArrayList<String> keys = new ArrayList<>(headers.keySet());
            ArrayList<String> values = new ArrayList<>(headers.values());
            for (int i = 0; i < headersSize; i++) {
                requestBuilder.addHeader(keys.get(i), values.get(i));
            }
        }
    }

    /**
     * Builds the same envelope as NetworkRequest. A 200 with an empty body gives
     * {"request_status_code": 0,"server_response": ""}. A 401 with body {"msg":"x"} gives status 1
     * with that object as server_response.
     */
    private static String buildResponseString(Response response) throws IOException {
        String responseString;
        int code = response.code();

        // 0 success, 1 client error (4xx), 2 any other failure
        int requestStateCode;

        if (response.isSuccessful()) {
            requestStateCode = 0;
        } else if (code >= 400 && code < 500) {
            requestStateCode = 1;
        } else {
            requestStateCode = 2;
        }

        StringBuilder responseBuilder = new StringBuilder();
        responseBuilder.append("{\"").append(NetworkTools.REQUEST_STATUS_CODE).append("\": ").append(requestStateCode);

        switch (requestStateCode) {
            // Any code outside 2xx and 4xx, such as 500, throws instead of returning an envelope.
            case 2:
                response.close();
                throw new IOException("Unexpected code " + response);
            case 0:
            case 1:
                responseBuilder.append(",\"").append(NetworkTools.REQUEST_SERVER_RESPONSE).append("\": ");
                // string() buffers the whole body and closes it, so it can be consumed only once.
                String responseServer = response.body().string();
                if(responseServer!=null&&responseServer.length()>0) {
                    // The body is appended verbatim, so the result is valid JSON only when the
                    // server sent a JSON value.
                    responseBuilder.append(responseServer);
                }else{
                    responseBuilder.append("\"\"");
                }
                responseBuilder.append("}");
                break;
        }
        responseString = responseBuilder.toString();

        return responseString;
    }

    /**
     * Serializes the body into an Okio buffer and returns it decoded as UTF-8. If writing fails,
     * it returns an empty string.
     */
    private static String getRequestBodyAsString(RequestBody requestBody){
        String output;
        try {
            final Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            output=buffer.readUtf8();
        } catch (final IOException e) {
            e.printStackTrace();
            output="";
        }
        return output;
    }

}
