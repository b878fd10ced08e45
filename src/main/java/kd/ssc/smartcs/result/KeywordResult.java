/*
 * Result type for keyword calls, with no fields of its own beyond the base result.
 */
package kd.ssc.smartcs.result;

public class KeywordResult extends AbstractAIMetaResult {
}
