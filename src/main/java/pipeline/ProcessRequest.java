/*
 * Marker type for requests given to Processor.process.
 */
package pipeline;

public interface ProcessRequest {
}
