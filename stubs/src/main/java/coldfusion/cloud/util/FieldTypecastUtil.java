package coldfusion.cloud.util;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the host's conversions of struct values to the types that the SDK setters take.
 * Null stays null; a value that cannot be converted throws IllegalArgumentException.
 */
public enum FieldTypecastUtil {
    INSTANCE;

    public String getStringProperty(Object value) {
        return value == null || value instanceof String ? (String) value : String.valueOf(value);
    }

    public Integer getIntegerProperty(Object value) {
        if (value == null || value instanceof Number) {
            return value == null ? null : ((Number) value).intValue();
        }
        try {
            return new BigDecimal(String.valueOf(value).trim()).intValueExact();
        } catch (NumberFormatException | ArithmeticException ex) {
            throw new IllegalArgumentException("Not a whole number: " + value, ex);
        }
    }

    public Boolean getBooleanProperty(Object value) {
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        switch (String.valueOf(value).trim().toLowerCase()) {
            case "true":
            case "yes":
                return true;
            case "false":
            case "no":
                return false;
            default:
                throw new IllegalArgumentException("Not a boolean: " + value);
        }
    }

    public List<String> getStringListProperty(Object value) {
        if (value == null) {
            return null;
        }
        List<String> strings = new ArrayList<>();
        if (value instanceof Iterable) {
            ((Iterable<?>) value).forEach(element -> strings.add(getStringProperty(element)));
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                strings.add(getStringProperty(Array.get(value, i)));
            }
        } else if (value instanceof String) {
            for (String part : ((String) value).split(",")) {
                strings.add(part.trim());
            }
        } else {
            throw new IllegalArgumentException("Not a list: " + value);
        }
        return strings;
    }

    public Instant getInstantProperty(Object value) {
        if (value == null || value instanceof Instant) {
            return (Instant) value;
        }
        if (value instanceof Date) {
            return ((Date) value).toInstant();
        }
        String text = String.valueOf(value).trim();
        try {
            return text.contains("T") ? OffsetDateTime.parse(text).toInstant() : LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toInstant();
        } catch (DateTimeParseException ex) {
            throw new IllegalArgumentException("Not a date: " + value, ex);
        }
    }

    public Map<String, Object> getStringObjectMapProperty(Object value) {
        return toStringKeyMap(value, element -> element);
    }

    public Map<String, String> getStringStringMapProperty(Object value) {
        return toStringKeyMap(value, this::getStringProperty);
    }

    private <V> Map<String, V> toStringKeyMap(Object value, Function<Object, V> convert) {
        if (value == null) {
            return null;
        }
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Not a struct: " + value);
        }
        Map<String, V> map = new LinkedHashMap<>();
        ((Map<?, ?>) value).forEach((key, element) -> map.put(String.valueOf(key), convert.apply(element)));
        return map;
    }
}
