/*
 * Result type for skill calls, with no fields of its own beyond the base result.
 */
package kd.ssc.smartcs.result;

public class SkillResult extends AbstractAIMetaResult {
}
