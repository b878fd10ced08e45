/*
 * Result type for knowledge-area calls, with no fields of its own beyond the base result.
 */
package kd.ssc.smartcs.result;

public class AreaResult extends AbstractAIMetaResult {
}
