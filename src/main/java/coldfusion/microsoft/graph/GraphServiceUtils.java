package coldfusion.microsoft.graph;

import coldfusion.cloud.util.FieldTypecastUtil;

import com.microsoft.graph.core.tasks.PageIterator;
import com.microsoft.graph.models.CustomSecurityAttributeValue;
import com.microsoft.graph.serviceclient.GraphServiceClient;
import com.microsoft.kiota.RequestInformation;
import com.microsoft.kiota.serialization.AdditionalDataHolder;
import com.microsoft.kiota.serialization.Parsable;
import com.microsoft.kiota.serialization.ParsableFactory;

import jakarta.annotation.Nonnull;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.function.UnaryOperator;

/**
 * Utility class for Graph service operations.
 * This class provides helper methods for various Graph service operations such as
 * building URLs, handling pagination, and managing user properties.
 */
public class GraphServiceUtils {
    private static final FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;

    /**
     * Converts an object to an OffsetDateTime in the system default zone.
     *
     * @param value The object to be converted
     * @return Optional containing the converted OffsetDateTime, or empty if input is null
     */
    public static Optional<OffsetDateTime> getDateTimeProperty(Object value) {
        // The instant is shifted into the JVM default zone. The offset therefore depends on the
        // server's time zone, not on the input.
        return Optional.ofNullable(value)
                .map(dateValue -> OffsetDateTime.ofInstant(cast.getInstantProperty(dateValue), ZoneId.systemDefault()));
    }

    /**
     * Converts an object to a String property.
     *
     * @param value The object to be converted
     * @return Optional containing the converted String, or empty if input is null
     */
    public static Optional<String> getStringProperty(Object value) {
        return Optional.ofNullable(value).map(cast::getStringProperty);
    }

    /**
     * Converts an object to an Integer property.
     *
     * @param value The object to be converted
     * @return Optional containing the converted Integer, or empty if input is null
     */
    public static Optional<Integer> getIntegerProperty(Object value) {
        return Optional.ofNullable(value).map(cast::getIntegerProperty);
    }

    /**
     * Converts an object to a Boolean property.
     *
     * @param value The object to be converted
     * @return Optional containing the converted Boolean, or empty if input is null
     */
    public static Optional<Boolean> getBooleanProperty(Object value) {
        return Optional.ofNullable(value).map(cast::getBooleanProperty);
    }

    /**
     * Converts an object to a List of Strings property.
     *
     * @param value The object to be converted
     * @return Optional containing the converted List of Strings, or empty if input is null
     */
    public static Optional<List<String>> getStringListProperty(Object value) {
        return Optional.ofNullable(value).map(cast::getStringListProperty);
    }

    /**
     * Checks if a string is null or empty.
     *
     * @param value The string to check
     * @return true if the string is null or empty, false otherwise
     */
    public static boolean isNullOrEmpty(String value) {
        // Whitespace-only strings count as empty: "   " returns true.
        return value == null || value.trim().length() == 0;
    }

    /**
     * Determines if automatic pagination is needed based on the page size.
     *
     * @param size The desired page size
     * @return true if size is negative or exceeds maximum page size, false if it is null or within range
     */
    public static boolean needsAutoPagination(Integer size) {
        // A null size means no explicit size was given, so no auto-pagination.
        if (size == null) {
            return false;
        }
        // Examples: -1 and 1000 return true; 0 and 999 return false.
        return size < 0 || size > GraphServiceConstants.MAX_PAGE_SIZE;
    }

    /**
     * Converts an object to a CustomSecurityAttributeValue.
     *
     * @param value The object to be converted
     * @return Optional containing the converted CustomSecurityAttributeValue, or empty if input is null
     */
    public static Optional<CustomSecurityAttributeValue> getCustomSecurityAttributes(Object value) {
        return Optional.ofNullable(value).map(nonNullValue -> {
            // The map becomes the attribute's additional data. Each nested map, an attribute set,
            // becomes a CustomSecurityAttributeValue of its own, since the SDK writes no Map.
            Map<String, Object> mapProperty = cast.getStringObjectMapProperty(value);
            mapProperty.replaceAll((key, entry) -> entry instanceof Map ? getCustomSecurityAttributes(entry).get() : entry);

            CustomSecurityAttributeValue customSecurityAttributeValue = new CustomSecurityAttributeValue();
            customSecurityAttributeValue.setAdditionalData(mapProperty);

            return customSecurityAttributeValue;
        });
    }

    /**
     * Builds a raw URL for Graph service requests without delta query.
     *
     * @param requestConfigurator Configuration for the request parameters
     * @return The constructed URL string
     */
    public static String buildRawUrl(RequestConfigurator requestConfigurator) {
        return buildRawUrl(requestConfigurator, false);
    }

    /**
     * Builds a raw URL for Graph service requests.
     *
     * @param requestConfigurator Configuration for the request parameters
     * @param isDelta Whether this is a delta query request
     * @return The constructed URL string with all query parameters
     */
    public static String buildRawUrl(RequestConfigurator requestConfigurator, boolean isDelta) {
        // Options are joined with "&" in the fixed order count, filter, orderby, search, select,
        // top, skiptoken, deltatoken.
        StringJoiner queryParams = new StringJoiner("&");
        String url = isDelta ? GraphServiceConstants.BASE_USERS_DELTA_URL : GraphServiceConstants.BASE_USERS_URL;

        // $count is not added for delta requests
        if (!isDelta) {
            // Non-delta URLs always carry $count=true, so they always get a "?". Example: top 5
            // plus a filter gives "users?$count=true&$filter=...&$top=5".
            queryParams.add("$count=true");
        }

        // Option values are percent-encoded so that the URL parses; arrays are joined with commas.
        Optional.ofNullable(requestConfigurator.getFilter()).ifPresent(value -> queryParams.add("$filter=" + encode(value)));
        Optional.ofNullable(requestConfigurator.getOrderBy())
                .ifPresent(value -> queryParams.add("$orderby=" + encode(String.join(",", value))));
        Optional.ofNullable(requestConfigurator.getSearch())
                .ifPresent(value -> queryParams.add("$search=" + encode("\"" + value + "\"")));
        Optional.ofNullable(requestConfigurator.getSelect())
                .ifPresent(value -> queryParams.add("$select=" + encode(String.join(",", value))));
        Optional.ofNullable(requestConfigurator.getTop()).ifPresent(value -> queryParams.add("$top=" + value));
        Optional.ofNullable(requestConfigurator.getSkipToken())
                .ifPresent(value -> queryParams.add("$skiptoken=" + value));
        Optional.ofNullable(requestConfigurator.getDeltaToken())
                .ifPresent(value -> queryParams.add("$deltatoken=" + value));

        // Only a delta request with no options can reach the bare URL.
        return queryParams.length() > 0 ? url + "?" + queryParams : url;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * Creates a page iterator for handling paginated Graph service responses.
     *
     * @param <TEntity> The entity type being paginated
     * @param <TCollectionPage> The collection page type
     * @param gc The Graph service client
     * @param requestInformationUnaryOperator Operator for modifying request information
     * @param pageResponse The initial page response
     * @param collectionPageFactory Factory for creating collection pages
     * @param processPageItemCallback Callback for processing each page item
     * @return A configured PageIterator instance, or null if pageResponse is null
     * @throws ReflectiveOperationException if there's an error creating the iterator
     */
    public static <TEntity extends Parsable, TCollectionPage extends Parsable & AdditionalDataHolder> PageIterator<TEntity, TCollectionPage> getPageIterator(@Nonnull GraphServiceClient gc,
            UnaryOperator<RequestInformation> requestInformationUnaryOperator, TCollectionPage pageResponse,
            @Nonnull ParsableFactory<TCollectionPage> collectionPageFactory,
            @Nonnull Function<TEntity, Boolean> processPageItemCallback) throws ReflectiveOperationException {
        // A null first page yields null rather than an iterator, so callers must check before
        // iterating.
        if (pageResponse == null) {
            return null;
        }

        return new PageIterator.Builder()
                .client(gc)
                .collectionPage(pageResponse)
                .collectionPageFactory(collectionPageFactory)
                .requestConfigurator(requestInformationUnaryOperator)
                .processPageItemCallback(processPageItemCallback)
                .build();
    }

    /**
     * Extracts the delta token from a delta link.
     *
     * @param deltaLink The delta link containing the token
     * @return Optional containing the delta token, or empty if not found
     */
    public static Optional<String> parseDeltaLinkForDeltaToken(String deltaLink) {
        // The deltaLink must be non-null. The token is everything after the marker, including any
        // later query options.
        int index = deltaLink.indexOf("$deltatoken=");
        if (index == -1) {
            return Optional.empty();
        }

        // 12 is the length of "$deltatoken=".
        return Optional.of(deltaLink.substring(index + 12));
    }

    /**
     * Extracts the skip token from a next link.
     *
     * @param nextLink The next link containing the token
     * @return Optional containing the skip token, or empty if not found
     */
    public static Optional<String> parseNextLinkForSkipToken(String nextLink) {
        // The nextLink must be non-null. The token runs to the end of the string.
        int index = nextLink.indexOf("$skiptoken=");
        if (index == -1) {
            return Optional.empty();
        }
        // 11 is the length of "$skiptoken=".
        return Optional.of(nextLink.substring(index + 11));
    }
}
