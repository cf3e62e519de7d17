/*
 * Builds a ColdFusion Struct from the values that a Graph model object writes while it serializes
 * itself into this writer. Each write method adds at most one entry to the shared response struct,
 * and skips null input. The exception is writeNullValue, which stores null. Dates become
 * java.util.Date, UUIDs and LocalTime become strings, and enums become their names. Nested model
 * objects are serialized into a fresh StructMapper through a table keyed by class, and collections
 * become Arrays that are stored only when non-empty. The OData count, nextLink and deltaLink keys
 * are renamed or reduced to tokens, getObject hands back the result, and close drops it.
 */
package coldfusion.microsoft.graph.mapper;

import coldfusion.microsoft.graph.GraphServiceUtils;
import coldfusion.runtime.Array;
import coldfusion.runtime.Struct;

import com.microsoft.graph.models.AssignedLicense;
import com.microsoft.graph.models.AssignedPlan;
import com.microsoft.graph.models.AutomaticRepliesSetting;
import com.microsoft.graph.models.CustomSecurityAttributeValue;
import com.microsoft.graph.models.DateTimeTimeZone;
import com.microsoft.graph.models.EmployeeOrgData;
import com.microsoft.graph.models.LicenseAssignmentState;
import com.microsoft.graph.models.LocaleInfo;
import com.microsoft.graph.models.MailboxSettings;
import com.microsoft.graph.models.ObjectIdentity;
import com.microsoft.graph.models.OnPremisesExtensionAttributes;
import com.microsoft.graph.models.OnPremisesProvisioningError;
import com.microsoft.graph.models.PasswordProfile;
import com.microsoft.graph.models.ProvisionedPlan;
import com.microsoft.graph.models.ServiceProvisioningError;
import com.microsoft.graph.models.SignInActivity;
import com.microsoft.graph.models.TimeZoneBase;
import com.microsoft.graph.models.User;
import com.microsoft.graph.models.WorkingHours;
import com.microsoft.kiota.PeriodAndDuration;
import com.microsoft.kiota.serialization.Parsable;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import static java.util.Optional.ofNullable;

public class StructMapper extends AbstractResponseWriter
{
    private final String ODATA_CONSTANT = "@odata.";
    /**
     * Holds every entry written so far; setResponse replaces it and close sets it to null, so
     * getObject returns null after close.
     */
    private Struct response;

    public StructMapper()
    {
        response = new Struct();
    }

    @Override
    public Struct getObject()
    {
        return response;
    }

    public void writeStringValue(String key, String value)
    {
        // A null string writes nothing. The switch matches the three OData keys exactly and
        // case-sensitively, and all other keys are stored unchanged.
        ofNullable(value)
        .ifPresent(nonNullValue -> 
        {
            switch (key)
            {
                case "@odata.count":
                    response.put("count", value);
                    break;
                case "@odata.nextLink":
                    // Only the skip token that GraphServiceUtils extracts is stored, never the
                    // link itself; if no token is found, no "skiptoken" entry is written.
                    GraphServiceUtils.parseNextLinkForSkipToken(value)
                    .ifPresent(skipToken -> response.put("skiptoken", skipToken));
                    break;
                case "@odata.deltaLink":
                    // Stored under "deltatoken" in the same way; a delta link without a token
                    // leaves the struct unchanged.
                    GraphServiceUtils.parseDeltaLinkForDeltaToken(value)
                    .ifPresent(deltaToken -> response.put("deltatoken", deltaToken));
                    break;
                default:
                    response.put(key, nonNullValue);
                    break;
            }
        });
    }

    public void writeBooleanValue(String key, Boolean value)
    {
        ofNullable(value)
        .ifPresent(nonNullValue -> response.put(key, nonNullValue));
    }

    public void writeByteValue(String key, Byte value)
    {
        ofNullable(value)
        .ifPresent(nonNullValue -> response.put(key, nonNullValue));
    }

    public void writeShortValue(String key, Short value)
    {
        ofNullable(value)
        .ifPresent(nonNullValue -> response.put(key, nonNullValue));
    }

    public void writeBigDecimalValue(String key, BigDecimal value)
    {
        ofNullable(value)
        .ifPresent(nonNullValue -> response.put(key, nonNullValue));
    }

    public void writeIntegerValue(String key, Integer value)
    {
        ofNullable(value)
        .ifPresent(nonNullValue -> response.put(key, nonNullValue));
    }

    public void writeFloatValue(String key, Float value)
    {
        ofNullable(value)
        .ifPresent(nonNullValue -> response.put(key, nonNullValue));
    }

    public void writeDoubleValue(String key, Double value)
    {
        ofNullable(value)
        .ifPresent(nonNullValue -> response.put(key, nonNullValue));
    }

    public void writeLongValue(String key, Long value)
    {
        // Unlike writeStringValue, this match ignores case, so both "@odata.count" and
        // "@OData.Count" are stored as "count".
        ofNullable(value)
        .ifPresent(nonNullValue -> response.put(key.equalsIgnoreCase("@odata.count") ? "count" : key, nonNullValue));
    }

    public void writeUUIDValue(String key, UUID value)
    {
        ofNullable(value)
        .ifPresent(nonNullValue -> response.put(key, nonNullValue.toString()));
    }

    public void writeOffsetDateTimeValue(String key, OffsetDateTime value)
    {
        // Produces a Date for the same instant as the offset value; the detour through the system
        // zone leaves that instant unchanged.
        ofNullable(value)
        .map(aValue -> Date.from(aValue.atZoneSameInstant(ZoneId.systemDefault()).toInstant()))
        .ifPresent(mappedValue -> response.put(key, mappedValue));
    }

    public void writeLocalDateValue(String key, LocalDate value)
    {
        // Interprets the date as midnight in the JVM default zone, so the same LocalDate maps to
        // different instants on servers with different default zones.
        ofNullable(value)
        .map(aValue -> Date.from(aValue.atStartOfDay(ZoneId.systemDefault()).toInstant()))
        .ifPresent(mappedValue -> response.put(key, mappedValue));
    }

    public void writeLocalTimeValue(String key, LocalTime value)
    {
        // Stored as the ISO text from LocalTime.toString, which drops zero seconds; for example
        // LocalTime.of(9, 30) becomes "09:30".
        ofNullable(value)
        .ifPresent(nonNullValue -> response.put(key, nonNullValue.toString()));
    }

    public void writePeriodAndDurationValue(String key, PeriodAndDuration value)
    {
        // Not mapped; the value is ignored
    }

    public <T> void writeCollectionOfPrimitiveValues(String key, Iterable<T> values)
    {
        // Null elements are dropped one by one, and elements are stored as-is without conversion.
        ofNullable(values)
        .map(iterable -> {
            Array collector = new Array();
            iterable.forEach(nullableValue -> {
                ofNullable(nullableValue).ifPresent(collector::addElement);
            });
            return collector;
        })
        .ifPresent(anArray -> {
            // An empty result, which includes a collection whose elements are all null, leaves the
            // key absent rather than storing an empty Array.
            if(!anArray.isEmpty())
            {
                response.put(key, anArray);
            }
        });
    }

    /**
     * Serializes one nested model object into a new, independent StructMapper and returns that
     * mapper's struct. The serializer table is rebuilt on every call. A type missing from the
     * table yields an empty struct.
     */
    private Struct mapComplexObjects(Object value)
    {
        StructMapper complexObjectMapper = new StructMapper();
        Map<Class<?>, BiConsumer<StructMapper, Object>> serializerMap = new HashMap<>();
        serializerMap.put(AssignedLicense.class, (mapper, obj) -> ((AssignedLicense)obj).serialize(mapper));
        serializerMap.put(AssignedPlan.class, (mapper, obj) -> ((AssignedPlan)obj).serialize(mapper));
        serializerMap.put(CustomSecurityAttributeValue.class, (mapper, obj) -> ((CustomSecurityAttributeValue)obj).serialize(mapper));
        serializerMap.put(EmployeeOrgData.class, (mapper, obj) -> ((EmployeeOrgData)obj).serialize(mapper));
        serializerMap.put(LicenseAssignmentState.class, (mapper, obj) -> ((LicenseAssignmentState)obj).serialize(mapper));
        serializerMap.put(MailboxSettings.class, (mapper, obj) -> ((MailboxSettings)obj).serialize(mapper));
        serializerMap.put(AutomaticRepliesSetting.class, (mapper, obj) -> ((AutomaticRepliesSetting)obj).serialize(mapper));
        serializerMap.put(LocaleInfo.class, (mapper, obj) -> ((LocaleInfo)obj).serialize(mapper));
        serializerMap.put(WorkingHours.class, (mapper, obj) -> ((WorkingHours)obj).serialize(mapper));
        serializerMap.put(TimeZoneBase.class, (mapper, obj) -> ((TimeZoneBase)obj).serialize(mapper));
        serializerMap.put(ObjectIdentity.class, (mapper, obj) -> ((ObjectIdentity)obj).serialize(mapper));
        serializerMap.put(PasswordProfile.class, (mapper, obj) -> ((PasswordProfile)obj).serialize(mapper));
        serializerMap.put(ProvisionedPlan.class, (mapper, obj) -> ((ProvisionedPlan)obj).serialize(mapper));
        serializerMap.put(ServiceProvisioningError.class, (mapper, obj) -> ((ServiceProvisioningError)obj).serialize(mapper));
        serializerMap.put(SignInActivity.class, (mapper, obj) -> ((SignInActivity)obj).serialize(mapper));
        serializerMap.put(OnPremisesExtensionAttributes.class, (mapper, obj) -> ((OnPremisesExtensionAttributes)obj).serialize(mapper));
        serializerMap.put(OnPremisesProvisioningError.class, (mapper, obj) -> ((OnPremisesProvisioningError)obj).serialize(mapper));
        serializerMap.put(User.class, (mapper, obj) -> ((User)obj).serialize(mapper));
        
        // The lookup uses the exact runtime class, so a subclass of a listed type finds no entry
        // and maps to an empty struct.
        if(serializerMap.containsKey(value.getClass()))
        {
            serializerMap.get(value.getClass()).accept(complexObjectMapper, value);
        }
        
        return complexObjectMapper.getObject();
    }

    public <T extends Parsable> void writeCollectionOfObjectValues(String key, Iterable<T> values)
    {
        ofNullable(values)
        .map(iterable -> {
            Array collector = new Array();
            iterable.forEach(nullableValue -> {
                ofNullable(nullableValue).ifPresent(value -> {
                    Struct mappedStruct = mapComplexObjects(value);
                    // An element whose struct is empty, because its type is not in the table or it
                    // wrote nothing, is left out of the Array.
                    if(mappedStruct.size() > 0)
                    {
                        collector.addElement(mappedStruct);
                    }
                });
            });
            return collector;
        })
        .ifPresent(anArray -> {
            if(!anArray.isEmpty())
            {
                response.put(key, anArray);
            }
        });
    }

    public <T extends Enum<T>> void writeCollectionOfEnumValues(String key, Iterable<T> values)
    {
        ofNullable(values)
        .map(iterable -> {
            Array collector = new Array();
            iterable.forEach(nullableValue -> {
                // Each enum is stored by its Java constant name from name().
                ofNullable(nullableValue)
                .ifPresent(nonNullValue -> collector.addElement(nonNullValue.name()));
            });
            return collector;
        })
        .ifPresent(anArray -> {
            if(!anArray.isEmpty())
            {
                response.put(key, anArray);
            }
        });
    }

    public <T extends Parsable> void writeObjectValue(String key, T value, Parsable... additionalValuesToMerge)
    {
        // Types without a registered serializer map to an empty struct; DateTimeTimeZone is converted to a Date
        ofNullable(value)
        .map(this::mapComplexObjects)
        .ifPresent(aStruct -> 
        {
            // A registered type that wrote at least one field is stored as a nested struct; the
            // DateTimeTimeZone branch is reached only when that struct is empty.
            if(aStruct.size() > 0)
            {
                response.put(key, aStruct);
            }
            else if(value instanceof DateTimeTimeZone)
            {
                DateTimeTimeZone dateTimeTimeZone = (DateTimeTimeZone)value;
                // The text must be an ISO local date-time such as yyyy-MM-ddTHH:mm:ss, and the
                // time zone must be an ID that ZoneId.of accepts, otherwise parsing throws. For
                // example, 10:00 in zone "UTC" becomes a Date that reads 12:00 on a server whose
                // default zone is two hours ahead.
                LocalDateTime localDateTime = LocalDateTime.parse(dateTimeTimeZone.getDateTime(), DateTimeFormatter.ISO_LOCAL_DATE_TIME);
                ZonedDateTime providedDateTime = ZonedDateTime.of(localDateTime, ZoneId.of(dateTimeTimeZone.getTimeZone()));
                ZonedDateTime currentDateTime = providedDateTime.withZoneSameInstant(ZoneId.systemDefault());
                response.put(key, Date.from(currentDateTime.toInstant()));
            }
        });
    }

    public <T extends Enum<T>> void writeEnumSetValue(String key, EnumSet<T> values)
    {
        // Not mapped; the values are ignored
    }

    public <T extends Enum<T>> void writeEnumValue(String key, T value)
    {
        // Like the enum collection, a single enum is stored by its constant name.
        ofNullable(value)
        .ifPresent(nonNullValue -> response.put(key, nonNullValue.name()));
    }

    public void writeNullValue(String key)
    {
        // The only write that keeps a null, so the key is present with a null value instead of
        // being absent.
        response.put(key, null);
    }

    public void writeAdditionalData(Map<String, Object> value)
    {
        // Additional data is copied over unconverted and replaces any entries already written
        // under the same keys.
        ofNullable(value).ifPresent(response::putAll);
    }
    
    public void writeByteArrayValue(String key, byte[] value)
    {
        // The array object itself is stored, not converted to text.
        ofNullable(value)
        .ifPresent(nonNullValue -> response.put(key, value));
    }

    public void setResponse(Struct response)
    {
        this.response = response;
    }

    @Override
    public void close()
    {
        // The parent close runs first, then the struct is released.
        super.close();
        this.setResponse(null);
    }
}
