/*
 * A call that fails inside the service comes back wrapped in InvocationTargetException. A
 * GraphServiceException or an IllegalArgumentException is printed to standard error and gives exit
 * status 1, any other failure propagates, and the activator and framework are stopped either way.
 * Methods are matched by name and argument count only, so among overloads with the same count the
 * first one found is called.
 */
package host;

import coldfusion.image.Image;
import coldfusion.microsoft.graph.GraphServiceException;
import coldfusion.microsoft.graph.registry.BundleActivator;
import coldfusion.osgi.registry.MSGraphRegistry;
import coldfusion.osgi.services.MSGraphService;
import coldfusion.runtime.Struct;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.microsoft.kiota.serialization.UntypedNode;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Stand-in for the host: starts an embedded OSGi framework, starts the bundle through its
 * activator, asks the registry service for a client for the token in MSGRAPH_TOKEN and calls the
 * service method named by the first argument with the other arguments, as the host invokes methods
 * by name. Each argument is JSON (an object becomes a Struct), a plain word stays a String, and
 * {@code @path} becomes the Image read from that file.
 */
public class Host {
    public static void main(String[] args) throws Exception {
        Framework framework = new FrameworkFactory().newFramework(Map.of(
                Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("host").toString(),
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        framework.start();
        BundleContext context = framework.getBundleContext();
        BundleActivator activator = new BundleActivator();
        activator.start(context);
        int status = 0;
        try {
            MSGraphRegistry registry = context.getService(context.getServiceReference(MSGraphRegistry.class));
            Struct details = new Struct();
            details.put("access_token", System.getenv("MSGRAPH_TOKEN"));
            MSGraphService service = registry.getServiceClient(details);
            Method method = Arrays.stream(MSGraphService.class.getMethods())
                    .filter(candidate -> candidate.getName().equals(args[0]) && candidate.getParameterCount() == args.length - 1)
                    .findFirst().orElseThrow(() -> new IllegalArgumentException("No method " + args[0] + " with " + (args.length - 1) + " arguments"));
            List<Object> arguments = new ArrayList<>();
            for (String argument : Arrays.asList(args).subList(1, args.length)) {
                arguments.add(argument.startsWith("@") ? new Image(Files.readAllBytes(Path.of(argument.substring(1))))
                        : argument.matches("[{\\[\"].*|-?\\d+(\\.\\d+)?|true|false|null") ? toValue(JsonParser.parseString(argument)) : argument);
            }
            print(method.invoke(service, arguments.toArray()));
        } catch (InvocationTargetException ex) {
            if (ex.getCause() instanceof GraphServiceException) {
                GraphServiceException failure = (GraphServiceException) ex.getCause();
                System.err.println(failure.getMessage() + " " + failure.getDetail());
            } else if (ex.getCause() instanceof IllegalArgumentException) {
                System.err.println(ex.getCause().getMessage());
            } else {
                throw ex;
            }
            status = 1;
        } finally {
            activator.stop(context);
            framework.stop();
            framework.waitForStop(0);
        }
        System.exit(status);
    }

    private static void print(Object result) throws Exception {
        if (result instanceof Image) {
            // Straight to the standard output's descriptor, past any console filter in between.
            new FileOutputStream(FileDescriptor.out).write(((Image) result).getImageBytes(null));
        } else if (result instanceof Struct) {
            System.out.println(new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(toJson(result)));
        } else if (result != null) {
            System.out.println(result);
        }
    }

    private static Object toValue(JsonElement json) {
        if (json.isJsonObject()) {
            Struct struct = new Struct();
            json.getAsJsonObject().entrySet().forEach(entry -> struct.put(entry.getKey(), toValue(entry.getValue())));
            return struct;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            json.getAsJsonArray().forEach(element -> list.add(toValue(element)));
            return list;
        }
        if (json.isJsonNull() || !json.getAsJsonPrimitive().isNumber()) {
            return json.isJsonNull() ? null : json.getAsJsonPrimitive().isBoolean() ? json.getAsBoolean() : json.getAsString();
        }
        // For example, 42 becomes an Integer, 3000000000 a Long and 1.5 a Double. 2.0 strips to
        // scale 0 and so becomes the Integer 2.
        BigDecimal number = json.getAsBigDecimal();
        if (number.stripTrailingZeros().scale() > 0) {
            return number.doubleValue();
        }
        long whole = number.longValueExact();
        return whole == (int) whole ? (Object) (int) whole : (Object) whole;
    }

    private static JsonElement toJson(Object value) {
        if (value instanceof UntypedNode) {
            return toJson(((UntypedNode) value).getValue());
        }
        if (value instanceof Map) {
            JsonObject object = new JsonObject();
            ((Map<?, ?>) value).forEach((key, element) -> object.add(String.valueOf(key), toJson(element)));
            return object;
        }
        if (value instanceof Iterable) {
            JsonArray array = new JsonArray();
            ((Iterable<?>) value).forEach(element -> array.add(toJson(element)));
            return array;
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value instanceof Number ? new JsonPrimitive((Number) value) : new JsonPrimitive((Boolean) value);
        }
        return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value instanceof Date ? ((Date) value).toInstant().toString() : String.valueOf(value));
    }
}
