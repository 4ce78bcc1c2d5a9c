/*
 * Converts objects to and from JSON through one shared Gson instance, and to and from byte arrays
 * with Java object serialization. Every JSON method goes through getGson, which builds the
 * instance on first use from a builder passed through registerSerializationAdapters.
 */
package com.calletro.util.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;

public class SerializationUtils {
    public static Gson gson;


    public static <T> T fromJson(String jsonString, Class<T> type) throws JsonSyntaxException {
        return getGson().fromJson(jsonString, type);
    }

    /**
     * The instance is built only while the public gson field is null. A Gson assigned to that
     * field before the first call is therefore used as it is by every JSON method.
     */
    public static Gson getGson() {
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            registerSerializationAdapters(builder);
            gson = builder.create();
        }
        return gson;
    }
    public static Object javaDeserialize(byte[] b) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(b);
        ObjectInputStream ois = new ObjectInputStream(bis);
        Object o = ois.readObject();
        ois.close();
        return o;
    }

    public static byte[] javaSerialize(Object object) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(object);
        oos.close();
        return bos.toByteArray();
    }


    public static String toJson(Object object) {
        return getGson().toJson(object);
    }

    /**
     * Serializes the object to a tree and returns only the named top-level member as JSON text, or
     * the whole tree if that member is absent. For example, {"data":{"x":1},"n":2} with nodeName
     * "data" gives {"x":1}. getAsJsonObject throws IllegalStateException when the object does not
     * serialize to a JSON object.
     */
    public static String toJsonNode(Object object, String nodeName) {
        String result;
        JsonElement element = getGson().toJsonTree(object);
        if (element.getAsJsonObject().has(nodeName)) {
            result = element.getAsJsonObject().get(nodeName).toString();
        } else {
            result = element.toString();
        }
        return result;
    }

    public static <T> T fromJson(String jsonString, Type type) throws JsonSyntaxException {
        return getGson().fromJson(jsonString, type);
    }

    public static String toJson(Object object, Type type) {
        return getGson().toJson(object, type);
    }


    /**
     * Returns the builder unchanged, so the shared Gson has default settings.
     */
    public static GsonBuilder registerSerializationAdapters(GsonBuilder builder) {
        return builder;
    }
}
