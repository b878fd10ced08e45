/*
 * Result type for question calls, with no fields of its own beyond the base result.
 */
package kd.ssc.smartcs.result;

public class QuestionResult extends AbstractAIMetaResult {
}
