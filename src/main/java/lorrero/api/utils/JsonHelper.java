package lorrero.api.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;

public final class JsonHelper
{
    private JsonHelper()
    {
    }

    /** Malformed JSON, or a top value that is not an object, is an IOException. */
    public static JsonObject readObject(Reader reader) throws IOException
    {
        JsonElement value;
        try
        {
            value = JsonParser.parseReader(reader);
        } catch(JsonParseException e)
        {
            throw new IOException("Invalid JSON: " + e.getMessage(), e);
        }
        if(!value.isJsonObject()) throw new IOException("Expected a JSON object");
        return value.getAsJsonObject();
    }
}
