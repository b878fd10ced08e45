/*
 * Result type for subject calls, with no fields of its own beyond the base result.
 */
package kd.ssc.smartcs.result;

public class SubjectResult extends AbstractAIMetaResult {
}
