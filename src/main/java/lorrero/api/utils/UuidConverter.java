package lorrero.api.utils;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.UUID;

public final class UuidConverter
{
    private UuidConverter()
    {
    }

    public static UUID convertLegacyId(int id)
    {
        return new UUID(0L, id);
    }

    /** The UUID's 16 bytes in URL-safe Base64 without padding: 22 characters. */
    public static String encodeUuidStripPadding(UUID id)
    {
        ByteBuffer bytes = ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.array());
    }

    public static UUID decodeUuid(String encoded)
    {
        ByteBuffer bytes = ByteBuffer.wrap(Base64.getUrlDecoder().decode(encoded));
        if(bytes.remaining() != 16) throw new IllegalArgumentException("Encoded UUID must hold 16 bytes");
        return new UUID(bytes.getLong(), bytes.getLong());
    }
}
