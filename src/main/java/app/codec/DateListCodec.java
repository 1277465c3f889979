package app.codec;

/**
 * Packs a list of booking start times (millis) into the "bookDateList" extra: the values joined
 * by commas.
 */
public final class DateListCodec {

    private DateListCodec() {
    }

    public static String encode(Long[] dates) {
        StringBuilder sb = new StringBuilder();
        for (Long date : dates) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(date);
        }
        return sb.toString();
    }

    public static Long[] decode(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return new Long[0];
        }
        String[] parts = encoded.split(",");
        Long[] dates = new Long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            dates[i] = Long.parseLong(parts[i].trim());
        }
        return dates;
    }
}
