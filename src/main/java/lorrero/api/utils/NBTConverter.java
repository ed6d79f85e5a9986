/*
 * Converts NBT to typed JSON and back. A key "name:N" carries the NBT type N of its value; a key
 * without that suffix takes its type from the JSON value. A list is written as an object whose
 * keys are "index:type" and may also be read from an array. A value that does not fit its type
 * throws Gson's IllegalStateException or NumberFormatException.
 */
package lorrero.api.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagByte;
import net.minecraft.nbt.NBTTagByteArray;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagDouble;
import net.minecraft.nbt.NBTTagFloat;
import net.minecraft.nbt.NBTTagInt;
import net.minecraft.nbt.NBTTagIntArray;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagLong;
import net.minecraft.nbt.NBTTagShort;
import net.minecraft.nbt.NBTTagString;

public final class NBTConverter
{
    private static final Pattern TYPED_KEY = Pattern.compile("(.*):(\\d+)");
    private static final TypeAdapter<JsonElement> JSON = new Gson().getAdapter(JsonElement.class);

    private NBTConverter()
    {
    }

    public static NBTTagCompound readTypedCompound(JsonObject json)
    {
        NBTTagCompound compound = new NBTTagCompound();
        for(Map.Entry<String, JsonElement> entry : json.entrySet())
        {
            Matcher typed = TYPED_KEY.matcher(entry.getKey());
            boolean hasType = typed.matches();
            NBTBase tag = readTyped(entry.getValue(), hasType ? Integer.parseInt(typed.group(2)) : -1);
            if(tag != null) compound.func_74782_a(hasType ? typed.group(1) : entry.getKey(), tag);
        }
        return compound;
    }

    private static NBTBase readTyped(JsonElement value, int type)
    {
        if(value.isJsonNull()) return null;
        if(type < 0) type = typeOf(value);
        switch(type)
        {
            case 1:
            {
                JsonPrimitive primitive = value.getAsJsonPrimitive();
                return new NBTTagByte(primitive.isBoolean() ? (byte)(primitive.getAsBoolean() ? 1 : 0) : primitive.getAsByte());
            }
            case 2: return new NBTTagShort(value.getAsJsonPrimitive().getAsShort());
            case 3: return new NBTTagInt(value.getAsJsonPrimitive().getAsInt());
            case 4: return new NBTTagLong(value.getAsJsonPrimitive().getAsLong());
            case 5: return new NBTTagFloat(value.getAsJsonPrimitive().getAsFloat());
            case 6: return new NBTTagDouble(value.getAsJsonPrimitive().getAsDouble());
            case 7:
            {
                JsonArray array = value.getAsJsonArray();
                byte[] bytes = new byte[array.size()];
                for(int i = 0; i < bytes.length; i++) bytes[i] = array.get(i).getAsJsonPrimitive().getAsByte();
                return new NBTTagByteArray(bytes);
            }
            case 8: return new NBTTagString(value.getAsJsonPrimitive().getAsString());
            case 9:
            {
                // Elements are appended in order, so one of another type than the first is dropped
                NBTTagList list = new NBTTagList();
                if(value.isJsonArray())
                {
                    for(JsonElement element : value.getAsJsonArray()) append(list, readTyped(element, -1));
                } else
                {
                    for(Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet())
                    {
                        Matcher typed = TYPED_KEY.matcher(entry.getKey());
                        append(list, readTyped(entry.getValue(), typed.matches() ? Integer.parseInt(typed.group(2)) : -1));
                    }
                }
                return list;
            }
            case 10: return readTypedCompound(value.getAsJsonObject());
            case 11:
            {
                JsonArray array = value.getAsJsonArray();
                int[] ints = new int[array.size()];
                for(int i = 0; i < ints.length; i++) ints[i] = array.get(i).getAsJsonPrimitive().getAsInt();
                return new NBTTagIntArray(ints);
            }
            default: throw new JsonParseException("Unknown NBT type " + type);
        }
    }

    private static void append(NBTTagList list, NBTBase tag)
    {
        if(tag != null) list.func_74742_a(tag);
    }

    private static int typeOf(JsonElement value)
    {
        if(value.isJsonObject()) return 10;
        if(value.isJsonArray()) return 9;
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if(primitive.isBoolean()) return 1;
        if(primitive.isString()) return 8;
        BigDecimal number = primitive.getAsBigDecimal();
        if(number.stripTrailingZeros().scale() > 0) return 6;
        try
        {
            long whole = number.longValueExact();
            return whole == (int)whole ? 3 : 4;
        } catch(ArithmeticException e)
        {
            return 6;
        }
    }

    public static JsonObject NBTtoJSON_Compound(NBTTagCompound compound, JsonObject json, boolean format)
    {
        for(String key : compound.func_150296_c())
        {
            NBTBase tag = compound.func_74781_a(key);
            json.add(format ? key + ":" + tag.func_74732_a() : key, toJson(tag, format));
        }
        return json;
    }

    /** Writes the same object as the JsonObject form, with the writer's indent settings. */
    public static void NBTtoJSON_Compound(NBTTagCompound compound, JsonWriter writer, boolean format) throws IOException
    {
        JSON.write(writer, NBTtoJSON_Compound(compound, new JsonObject(), format));
    }

    private static JsonElement toJson(NBTBase tag, boolean format)
    {
        if(tag instanceof NBTTagCompound compound) return NBTtoJSON_Compound(compound, new JsonObject(), format);
        if(tag instanceof NBTTagString string) return new JsonPrimitive(string.func_150285_a_());
        if(tag instanceof NBTTagByte || tag instanceof NBTTagShort || tag instanceof NBTTagInt || tag instanceof NBTTagLong)
        {
            return new JsonPrimitive(((NBTBase.NBTPrimitive)tag).func_150291_c());
        }
        if(tag instanceof NBTTagFloat number) return new JsonPrimitive(number.func_150288_h());
        if(tag instanceof NBTTagDouble number) return new JsonPrimitive(number.func_150286_g());
        JsonArray array = new JsonArray();
        if(tag instanceof NBTTagByteArray bytes) for(byte value : bytes.func_150292_c()) array.add(value);
        if(tag instanceof NBTTagIntArray ints) for(int value : ints.func_150302_c()) array.add(value);
        if(!(tag instanceof NBTTagList list)) return array;
        // The host's list has no getter for every element type, so a copy is emptied in order
        NBTTagList copy = (NBTTagList)list.func_74737_b();
        JsonObject typed = new JsonObject();
        for(int i = 0; copy.func_74745_c() > 0; i++)
        {
            NBTBase element = copy.func_74744_a(0);
            if(format) typed.add(i + ":" + element.func_74732_a(), toJson(element, true));
            else array.add(toJson(element, false));
        }
        return format ? typed : array;
    }

    public enum UuidValueType
    {
        QUEST("questIDHigh", "questIDLow"),
        QUEST_LINE("lineIDHigh", "lineIDLow");

        private final String high;
        private final String low;

        UuidValueType(String high, String low)
        {
            this.high = high;
            this.low = low;
        }

        public UUID readId(NBTTagCompound tag)
        {
            return new UUID(tag.func_74763_f(high), tag.func_74763_f(low));
        }

        /** Present only when both halves are stored as longs. */
        public Optional<UUID> tryReadId(NBTTagCompound tag)
        {
            return tag.func_150297_b(high, 4) && tag.func_150297_b(low, 4) ? Optional.of(readId(tag)) : Optional.empty();
        }

        public NBTTagCompound writeId(UUID id)
        {
            return writeId(id, new NBTTagCompound());
        }

        public NBTTagCompound writeId(UUID id, NBTTagCompound tag)
        {
            tag.func_74772_a(high, id.getMostSignificantBits());
            tag.func_74772_a(low, id.getLeastSignificantBits());
            return tag;
        }

        public List<UUID> readIds(NBTTagCompound tag, String key)
        {
            List<UUID> ids = new ArrayList<>();
            NBTTagList list = tag.func_150295_c(key, 10);
            for(int i = 0; i < list.func_74745_c(); i++) ids.add(readId(list.func_150305_b(i)));
            return ids;
        }

        public NBTTagList writeIds(Collection<UUID> ids)
        {
            NBTTagList list = new NBTTagList();
            for(UUID id : ids) list.func_74742_a(writeId(id));
            return list;
        }
    }
}
