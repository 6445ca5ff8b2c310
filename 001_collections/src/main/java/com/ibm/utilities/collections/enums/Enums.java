package com.ibm.utilities.collections.enums;

import com.ibm.utilities.collections.Collections;
import com.ibm.utilities.collections.maps.Maps;
import com.ibm.utilities.collections.maps.UnmodifiableMap;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.util.Map;

/**
 * This class contains various helper functions for enum operations.
 */

public class Enums {

    /**
     * Pairs a name-to-constant deserializer with a constant-to-name serializer that share one
     * default value.
     */
    private static final class EnumSerializer<E extends Enum<E>> implements Functional.Serializer<E, String> {

        private final StringToEnum<E> enumToString;
        private final EnumToString<E> stringToEnum;

        private EnumSerializer(
                final UnmodifiableMap<String, E> enums,
                final E defaultValue) {
            enumToString = new StringToEnum<E>(enums, defaultValue);
            stringToEnum = new EnumToString<E>(defaultValue);
        }

        @Override
        public StringToEnum<E> getDeserializer() {
            return enumToString;
        }

        @Override
        public EnumToString<E> getSerializer() {
            return stringToEnum;
        }
    }

    private static final class StringToEnum<E extends Enum<E>> implements Functional.UnaryOperator<String, E> {

        private final E defaultValue;
        private final UnmodifiableMap<String, E> enums;

        private StringToEnum(final UnmodifiableMap<String, E> enums, final E defaultValue) {
            this.enums = enums;
            this.defaultValue = defaultValue;
        }

	    public E unFct(final String string) throws StlException {
            final E e = enums.get(string);
            // A name not in the map gives the default, which is null when none was supplied.
            return e != null ? e : defaultValue;
        }
    }

    private static final class EnumToString<E extends Enum<E>> implements Functional.UnaryOperator<E, String> {

        private final String defaultValue;

        private EnumToString(final E defaultValue) {
            // The default's name is computed once here; with a null default, null maps to null.
            this.defaultValue = defaultValue != null ? defaultValue.name() : null;
        }

	    public String unFct(final E e) throws StlException {
            // Uses name() rather than toString(), so the output matches the keys the deserializer
            // looks up.
            return e != null ? e.name() : defaultValue;
        }
    }

    /**
     * Provides a serializer for enums, which can deserialize the names of enums ignoring case.
     *
     * @param enumClass The enum type of the enum.
     * @param <E> The type of the enum class.
     *
     * @return A serializer for enums.
     */
    public static final <E extends Enum<E>> Functional.Serializer<E, String> caseInsensitiveSerializer(final Class<E> enumClass) {
        return caseInsensitiveSerializer(enumClass, null);
    }

    /**
     * Provides a serializer for enums, which can deserialize the names of enums ignoring case.
     *
     * @param enumClass The enum type of the enum.
     * @param defaultValue The default value for when the string does not map to an enum.
     * @param <E> The type of the enum class.
     *
     * @return A serializer for enums.
     */
    public static final <E extends Enum<E>> Functional.Serializer<E, String> caseInsensitiveSerializer(
            final Class<E> enumClass,
            final E defaultValue) {
        // Builds a new map on each call; keep the returned serializer rather than calling this per
        // use.
        return new EnumSerializer<E>(getCaseInsensitiveMap(enumClass), defaultValue);
    }

    private static final <E extends Enum<E>> UnmodifiableMap<String, E> getCaseInsensitiveMap(final Class<E> enumClass) {
        final E[] enums = enumClass.getEnumConstants();
        final Map<String, E> map = Collections.newHashMap();
        for (int i = enums.length - 1; i >= 0; i--) {
            final E enumValue = enums[i];
            // Constant names are unique within an enum, so no put overwrites another.
            map.put(enumValue.name().intern(), enumValue);
        }
        return Maps.unmodifiableCaseInsensitiveStringMap(map);
    }

    private static final <E extends Enum<E>> UnmodifiableMap<String, E> getMap(final Class<E> enumClass) {
        final E[] enums = enumClass.getEnumConstants();
        final Map<String, E> map = Collections.newHashMap();
        for (int i = enums.length - 1; i >= 0; i--) {
            final E enumValue = enums[i];
            map.put(enumValue.name().intern(), enumValue);
        }
        return Maps.unmodifiableStringMap(map);
    }

    /**
     * Provides a serializer for enums.
     *
     * @param enumClass The enum type of the enum.
     * @param <E> The type of the enum class.
     *
     * @return A serializer for enums.
     */
    public static final <E extends Enum<E>> Functional.Serializer<E, String> serializer(final Class<E> enumClass) {
        // Without a default, unknown names deserialize to null and null serializes to null.
        return serializer(enumClass, null);
    }

    /**
     * Provides a serializer for enums, which can deserialize the names of enums with case sensitivity.
     *
     * @param enumClass The enum type of the enum.
     * @param defaultValue The default value for when the string does not map to an enum.
     * @param <E> The type of the enum class.
     *
     * @return A serializer for enums.
     */
    public static final <E extends Enum<E>> Functional.Serializer<E, String> serializer(
            final Class<E> enumClass,
            final E defaultValue) {
        return new EnumSerializer<E>(getMap(enumClass), defaultValue);
    }
}
