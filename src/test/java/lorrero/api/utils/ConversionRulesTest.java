/*
 * Checks how typed JSON turns into NBT and back, and how quest UUIDs are encoded as text.
 */
package lorrero.api.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;

import org.junit.jupiter.api.Test;

class ConversionRulesTest
{
    static NBTTagCompound read(String json)
    {
        return NBTConverter.readTypedCompound(JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    void typedKeysAndInferredTypes()
    {
        // A "name:n" key fixes the type, and bare values are inferred: 5 becomes an int (3), but
        // 5000000000, too big for an int, becomes a long (4).
        NBTTagCompound tag = read("{\"time:4\": 5, \"n\": 5, \"big\": 5000000000, \"f\": 1.5, \"s\": \"x\", \"b\": true, \"ints:11\": [1, 2]}");
        assertTrue(tag.func_150297_b("time", 4));
        assertTrue(tag.func_150297_b("n", 3));
        assertTrue(tag.func_150297_b("big", 4));
        assertTrue(tag.func_150297_b("f", 6));
        assertEquals("x", tag.func_74779_i("s"));
        assertTrue(tag.func_74767_n("b"));
        assertArrayEquals(new int[] {1, 2}, tag.func_74759_k("ints"));
        // When written back with types, every key gets its suffix and the boolean comes out as the
        // byte 1.
        assertEquals(JsonParser.parseString("{\"time:4\":5,\"n:3\":5,\"big:4\":5000000000,\"f:6\":1.5,\"s:8\":\"x\",\"b:1\":1,\"ints:11\":[1,2]}"),
                NBTConverter.NBTtoJSON_Compound(tag, new JsonObject(), true));
        assertThrows(IllegalStateException.class, () -> read("{\"settings:10\": 5}"));
    }

    @Test
    void listKeepsTheTypeOfItsFirstElement()
    {
        // The list takes the type of its first element, a string, so the int at "1:3" is dropped
        // and two elements remain.
        assertEquals(2, read("{\"l:9\": {\"0:8\": \"a\", \"1:3\": 1, \"2:8\": \"b\"}}").func_150295_c("l", 8).func_74745_c());
        // Untyped, the first element 1 makes this an int list, so "a" is dropped.
        assertEquals(2, read("{\"l\": [1, \"a\", 2]}").func_150295_c("l", 3).func_74745_c());
        assertEquals(0, read("{\"l\": [1]}").func_150295_c("l", 8).func_74745_c());
    }

    @Test
    void uuidEncoding()
    {
        UUID id = UUID.randomUUID();
        String encoded = UuidConverter.encodeUuidStripPadding(id);
        // Sixteen bytes in base64 need 24 characters, two of them padding; with the padding
        // stripped, 22 remain.
        assertEquals(22, encoded.length());
        assertEquals(id, UuidConverter.decodeUuid(encoded));
        assertThrows(IllegalArgumentException.class, () -> UuidConverter.decodeUuid("AAAA"));
        assertEquals(new UUID(0, 9), UuidConverter.convertLegacyId(9));
    }
}
