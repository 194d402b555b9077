/*
 * Handles a ProcessRequest through process.
 */
package pipeline;

public interface Processor {

    void process(ProcessRequest request);
}
