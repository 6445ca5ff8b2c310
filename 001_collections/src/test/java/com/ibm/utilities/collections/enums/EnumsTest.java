/*
 * Checks the enum serializers from Enums using TimeUnit. Each serializer pairs a deserializer,
 * which turns a name into a constant, with a serializer, which turns a constant into its name;
 * both are reached through unFct.
 */
package com.ibm.utilities.collections.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.utilities.collections.stl.Functional;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class EnumsTest {
    @Test
    public void caseInsensitiveSerializerReadsAnyCase() {
        // The case-insensitive form accepts any mix of upper and lower case. The name it writes
        // back is the constant's declared upper-case name.
        final Functional.Serializer<TimeUnit, String> units = Enums.caseInsensitiveSerializer(TimeUnit.class);
        assertEquals(TimeUnit.SECONDS, units.getDeserializer().unFct("seconds"));
        assertEquals(TimeUnit.SECONDS, units.getDeserializer().unFct("SeCoNdS"));
        assertEquals("SECONDS", units.getSerializer().unFct(TimeUnit.SECONDS));
    }

    @Test
    public void unknownNamesAndNullFallBackToTheDefault() {
        // The exact form returns null for a name whose case differs from the constant's. With no
        // default, a null constant writes as null.
        final Functional.Serializer<TimeUnit, String> exact = Enums.serializer(TimeUnit.class);
        assertNull(exact.getDeserializer().unFct("seconds"));
        assertEquals(TimeUnit.DAYS, exact.getDeserializer().unFct("DAYS"));
        assertNull(exact.getSerializer().unFct(null));

        // With HOURS as the default, an unknown name reads as HOURS and a null constant writes as
        // "HOURS". A known name is still read as itself.
        final Functional.Serializer<TimeUnit, String> withDefault = Enums.caseInsensitiveSerializer(TimeUnit.class, TimeUnit.HOURS);
        assertEquals(TimeUnit.HOURS, withDefault.getDeserializer().unFct("fortnights"));
        assertEquals("HOURS", withDefault.getSerializer().unFct(null));
        assertEquals(TimeUnit.MINUTES, Enums.serializer(TimeUnit.class, TimeUnit.HOURS).getDeserializer().unFct("MINUTES"));
    }
}
