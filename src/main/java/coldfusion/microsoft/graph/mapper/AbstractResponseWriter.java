package coldfusion.microsoft.graph.mapper;

import coldfusion.log.CFLogs;
import coldfusion.log.Logger;
import coldfusion.runtime.Struct;

import com.microsoft.kiota.serialization.Parsable;
import com.microsoft.kiota.serialization.SerializationWriter;

import java.io.InputStream;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Abstract base class for response writers in the Microsoft Graph service.
 * This class implements the SerializationWriter interface and provides basic logging
 * functionality for object serialization processes.
 */
public abstract class AbstractResponseWriter implements SerializationWriter {

    /**
     * Every hook logs through this field. Replace it with setLogger, or drop it with close.
     */
    private Logger logger =
            CFLogs.APPLICATION_LOG;

    /**
     * Gets the serialized struct object.
     *
     * @return The Struct containing the serialized data
     */
    public abstract Struct getObject();

    /**
     * Streams are not supported for this serialization writer.
     *
     * @return Never returns, always throws UnsupportedOperationException
     * @throws UnsupportedOperationException Always thrown as streaming is not supported
     */
    @Override
    public InputStream getSerializedContent() {
        // Only getObject exposes the result. Callers needing raw content cannot use this writer.
        logger.debug("Streams are not supported.");
        throw new UnsupportedOperationException();
    }

    /**
     * Returns a consumer that handles operations before object serialization.
     * Logs the start of the mapping process for the object.
     *
     * @return Consumer for pre-serialization operations
     */
    @Override
    public Consumer<Parsable> getOnBeforeObjectSerialization() {
        // Each call returns a new logging lambda. None of the setters below change what these
        // getters return.
        return object -> {
            logger.info("Mapping process started for " + object.getClass().getSimpleName() + ".");
        };
    }

    /**
     * Returns a consumer that handles operations after object serialization.
     * Logs the end of the mapping process for the object.
     *
     * @return Consumer for post-serialization operations
     */
    @Override
    public Consumer<Parsable> getOnAfterObjectSerialization() {
        return object -> {
            logger.info("Mapping process ended for " + object.getClass().getSimpleName() + ".");
        };
    }

    /**
     * Returns a bi-consumer that handles operations at the start of object serialization.
     * Logs when the mapping process begins with a specific serialization writer.
     *
     * @return BiConsumer for serialization initialization operations
     */
    @Override
    public BiConsumer<Parsable, SerializationWriter> getOnStartObjectSerialization() {
        return (object, writer) -> {
            logger.info("Mapping process of " + object.getClass().getSimpleName() + " using " +
                    writer.getClass().getSimpleName() + " has started.");
        };
    }

    /**
     * Sets the callback for operations before object serialization.
     * Currently logs when this method is invoked without actually setting the callback.
     *
     * @param value Consumer for pre-serialization operations
     */
    @Override
    public void setOnBeforeObjectSerialization(Consumer<Parsable> value) {
        // The supplied callback is discarded. Callbacks set by the serialization framework never
        // run; only the built-in logging lambdas do.
        logger.info("setOnBeforeObjectSerialization of SerializationWriter is invoked.");
    }

    /**
     * Sets the callback for operations after object serialization.
     * Currently logs when this method is invoked without actually setting the callback.
     *
     * @param value Consumer for post-serialization operations
     */
    @Override
    public void setOnAfterObjectSerialization(Consumer<Parsable> value) {
        logger.info("setOnAfterObjectSerialization of SerializationWriter is invoked");
    }

    /**
     * Sets the callback for operations at the start of object serialization.
     * Currently logs when this method is invoked without actually setting the callback.
     *
     * @param value BiConsumer for serialization initialization operations
     */
    @Override
    public void setOnStartObjectSerialization(BiConsumer<Parsable, SerializationWriter> value) {
        logger.info("setOnStartObjectSerialization of SerializationWriter is invoked");
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Drops the logger reference. Call this only once the writer is no longer used, since every
     * hook logs through it.
     */
    public void close() {
        setLogger(null);
    }
}
