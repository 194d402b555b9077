/*
 * A stage that frees what it holds through release.
 */
package pipeline;

public interface PipelineStage {

    void release();
}
