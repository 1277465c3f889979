/*
 * Keeps one shared JsonHelper whose Gson maps snake_case JSON keys onto camelCase model fields and
 * carries Pattern values as their text. parseModel turns a JSON string into an instance of the
 * given class. It reports three failures as the checked JsonParsingException: null input, a parse
 * that yields null, and Gson parse errors.
 */
package com.fenvevo.merchant.Network.json;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Parses server JSON into the model classes. Server names are lower case with underscores
 * ("supp_info"), the fields camel case ("suppInfo").
 */
public final class JsonHelperFactory {

    /**
     * Created when the class loads, so getParser needs no lazy setup or locking, and every caller
     * shares the one Gson.
     */
    private static final JsonHelper sParser = new JsonHelper();

    private JsonHelperFactory() {
    }

    public static JsonHelper getParser() {
        return sParser;
    }

    /** A regular expression travels as its text. */
    private static final class PatternAdapter extends TypeAdapter<Pattern> {
        @Override
        public void write(JsonWriter out, Pattern value) throws IOException {
            // pattern() gives only the source text, so flags passed to Pattern.compile are not
            // kept.
            out.value(value.pattern());
        }

        @Override
        public Pattern read(JsonReader in) throws IOException {
            // Compiles with default flags; a malformed expression raises PatternSyntaxException.
            return Pattern.compile(in.nextString());
        }
    }

    public static final class JsonHelper {

        /**
         * nullSafe() makes JSON null read as a null Pattern, and a null field write null, without
         * the adapter being called.
         */
        private final Gson mGson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Pattern.class, new PatternAdapter().nullSafe())
                .create();

        public <T> T parseModel(String json, Class<T> modelClass) throws JsonParsingException {
            if (json == null) {
                throw new JsonParsingException("No JSON for " + modelClass.getSimpleName(), null);
            }
            try {
                T model = mGson.fromJson(json, modelClass);
                // Gson returns null for an empty or whitespace-only string, so "" ends here and
                // not in the catch.
                if (model == null) {
                    throw new JsonParsingException("Empty JSON for " + modelClass.getSimpleName(), null);
                }
                return model;
            } catch (JsonParseException e) {
                throw new JsonParsingException("Cannot parse " + modelClass.getSimpleName(), e);
            }
        }
    }
}
