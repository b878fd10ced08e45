/*
 * Pushes knowledge-base metadata (areas, subjects, questions and skill leading words) for the
 * current tenant and account to an outside AI service through factory-built products, and turns
 * any failed call into a KDException that carries the CallTPAPIErr code and the result's message.
 * Each public method builds a parameter object and asks a factory for a product. It then runs add,
 * update or bdelete on that product and checks getResult().isCallSuccess(). Area and leading-word
 * calls first need a skill id, which getSkillId reads from the som_knowledge_global row keyed by
 * qxtenantid and accountid, or creates on demand: a robot and AI tenant id are made first if none
 * are stored, then a skill is created, bound to the robot, saved and cached. Robot, AI tenant and
 * skill ids are cached in SscDistributeCache under keys built from the tenant id plus the account
 * id.
 */
package kd.ssc.smartcs.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.cache.SscDistributeCache;
import kd.ssc.smartcs.enums.ExcpStateEnum;
import kd.ssc.smartcs.factory.AbstractAIMetaFactory;
import kd.ssc.smartcs.factory.AreaFactory;
import kd.ssc.smartcs.factory.LeadingWordsFactory;
import kd.ssc.smartcs.factory.QuestionFactory;
import kd.ssc.smartcs.factory.RobotFactory;
import kd.ssc.smartcs.factory.SkillFactory;
import kd.ssc.smartcs.factory.SubjectFactory;
import kd.ssc.smartcs.parameter.AbstractAIMetaParameter;
import kd.ssc.smartcs.parameter.AreaParameter;
import kd.ssc.smartcs.parameter.LeadingWordsParameter;
import kd.ssc.smartcs.parameter.QuestionParameter;
import kd.ssc.smartcs.parameter.SkillParamter;
import kd.ssc.smartcs.parameter.SubjectParameter;
import kd.ssc.smartcs.product.AbstractAIMetaProduct;
import kd.ssc.smartcs.product.LeadingWordsProduct;
import kd.ssc.smartcs.product.SkillProduct;
import kd.ssc.smartcs.result.AbstractAIMetaResult;
import kd.ssc.smartcs.result.AreaResult;
import kd.ssc.smartcs.result.QuestionResult;
import kd.ssc.smartcs.result.RobotResult;
import kd.ssc.smartcs.result.SkillResult;
import kd.ssc.smartcs.result.SubjectResult;

/**
 * Every member is static and the only field is the logger, so any state kept between calls lives
 * in som_knowledge_global and the distributed cache.
 */
public class AIMetaDataSynchrnizedUtil {

	private static final Log log = LogFactory.getLog(AIMetaDataSynchrnizedUtil.class);
	/**
	 * 新增知识领域
	 * 
	 * @param name
	 *            知识领域名称
	 * @param number
	 *            知识领域编码
	 * @param description
	 *            知识领域描述
	 * @param useSsc
	 *            适用SSC
	 * @param useRole
	 *            适用角色
	 * @return AreaResult 返回远程请求结果
	 * @throws KDException
	 *             远程调用接口调用失败
	 */
	public static AreaResult addArea(String name, String number, String description, Map<Long, String> useSsc,
			Map<String, String> useRole) throws KDException {
		// On the first call for a tenant and account, getSkillId may itself create a robot and a
		// skill, so this one line can make several outside calls and database saves before the
		// area is added. A failed creation call throws a KDException inside addSkill or iniRobot,
		// so it surfaces before the guard below; the guard covers a null or non-positive id that
		// comes back without an exception.
		Long skillId = getSkillId();
		if (skillId == null || skillId <= 0) {
			ErrorCode code = new ErrorCode(ExcpStateEnum.CallTPAPIErr.getValue(), ResManager.loadKDString("新增知识领域，获取FAQ技能失败。", "AIMetaDataSynchrnizedUtil_2", "ssc-task-common"));
			throw new KDException(code);
		}
		AbstractAIMetaFactory factory = new AreaFactory();
		AreaParameter input = constructAddAreaInput(skillId, name, number, description, useSsc, useRole);
		// add runs before getResult, and the success flag and message of that result decide
		// whether the method returns or throws.
		AbstractAIMetaProduct product = factory.makeMeta(input);
		product.add();
		AreaResult result = (AreaResult) product.getResult();
		// On failure the result's own message becomes the exception text, so callers see the
		// reason the call reported rather than a fixed localized string.
		if (!result.isCallSuccess()) {
			ErrorCode code = new ErrorCode(ExcpStateEnum.CallTPAPIErr.getValue(), result.getMessage());
			throw new KDException(code);
		}
		return result;
	}

	/**
	 * 修改知识领域
	 * 
	 * @param id
	 *            网关侧知识领域ID
	 * @param name
	 *            知识领域名称
	 * @param number
	 *            知识领域编码
	 * @param description
	 *            知识领域描述
	 * @param useSsc
	 *            适用SSC
	 * @param useRole
	 *            适用角色
	 * @throws KDException
	 *             远程调用接口调用失败
	 */
	public static void updateArea(Long id, String name, String number, String description, Map<Long, String> useSsc,
			Map<String, String> useRole) throws KDException {
		// Uses the same skill lookup as addArea; the update parameter carries the skill id next to
		// the area's own id, which constructUpdateAreaInput sets on top of the add fields.
		Long skillId = getSkillId();
		if (skillId == null || skillId <= 0) {
			ErrorCode code = new ErrorCode(ExcpStateEnum.CallTPAPIErr.getValue(), ResManager.loadKDString("修改知识领域，获取FAQ技能失败。", "AIMetaDataSynchrnizedUtil_0", "ssc-task-common"));
			throw new KDException(code);
		}
		AbstractAIMetaFactory factory = new AreaFactory();
		AreaParameter input = constructUpdateAreaInput(id, skillId, name, number, description, useSsc, useRole);
		updateItem(factory, input);
	}

	/**
	 * 删除知识领域
	 * 
	 * @param ids
	 *            要删除的网关侧知识领域ID集合
	 * @throws KDException
	 *             远程调用接口调用失败
	 */
	public static void deleteAreaForBatching(List<Long> ids) throws KDException {
		// The whole id list goes into one parameter under the current skill id and reaches a
		// single bdelete call through deleteItem, so one failed result rejects the batch with one
		// KDException.
		Long skillId = getSkillId();
		if (skillId == null || skillId <= 0) {
			ErrorCode code = new ErrorCode(ExcpStateEnum.CallTPAPIErr.getValue(), ResManager.loadKDString("删除知识领域，获取FAQ技能失败。", "AIMetaDataSynchrnizedUtil_1", "ssc-task-common"));
			throw new KDException(code);
		}
		AbstractAIMetaFactory factory = new AreaFactory();
		AreaParameter input = constructDeleteAreaInput(skillId, ids);
		deleteItem(factory, input);
	}

	/**
	 * 新增知识主题
	 * 
	 * @param areaId
	 *            网关侧知识领域ID
	 * @param name
	 *            知识主题名称
	 * @param number
	 *            知识主题编码
	 * @return SubjectResult 返回远程请求结果
	 * @throws KDException
	 *             远程调用接口调用失败
	 */
	public static SubjectResult addSubject(Long areaId, String name, String number) throws KDException {
		// Unlike the area methods, subject calls do not look up the skill id; the area id passed
		// in is the only parent reference sent.
		AbstractAIMetaFactory factory = new SubjectFactory();
		SubjectParameter input = constructAddSubjectInput(areaId, name, number);
		AbstractAIMetaProduct product = factory.makeMeta(input);
		product.add();
		SubjectResult result = (SubjectResult) product.getResult();
		if (!result.isCallSuccess()) {
			ErrorCode code = new ErrorCode(ExcpStateEnum.CallTPAPIErr.getValue(), result.getMessage());
			throw new KDException(code);
		}
		return result;
	}

	/**
	 * 修改知识主题
	 * 
	 * @param id
	 *            网关侧知识主题ID
	 * @param areaId
	 *            网关侧知识领域id
	 * @param name
	 *            知识主题名称
	 * @param number
	 *            知识主题编码
	 * @throws KDException
	 *             远程调用接口调用失败
	 */
	public static void updateSubject(Long id, Long areaId, String name, String number) throws KDException {
		AbstractAIMetaFactory factory = new SubjectFactory();
		SubjectParameter input = constructUpdateSubjectInput(id, areaId, name, number);
		updateItem(factory, input);
	}

	/**
	 * 删除知识主题
	 * 
	 * @param areaId
	 *            网关侧知识领域ID
	 * @param ids
	 *            要删除的网关侧知识主题ID集合
	 * @throws KDException
	 *             远程调用接口调用失败
	 */
	public static void deleteSubjectForBatching(Long areaId, List<Long> ids) throws KDException {
		// Sends the area id and the full id list in one parameter, so a failing result stops the
		// whole batch with one exception.
		AbstractAIMetaFactory factory = new SubjectFactory();
		SubjectParameter input = constructDeleteSubjectInput(areaId, ids);
		deleteItem(factory, input);
	}

	/**
	 * 新增知识问题
	 * 
	 * @param areaId
	 *            网关侧知识领域ID
	 * @param subjectId
	 *            网关侧知识主题ID
	 * @param qaId
	 *            问答ID
	 * @param keyword
	 *            关键词
	 * @param answer
	 *            问答答案
	 * @param questions
	 *            知识问题集合
	 * @param enableLinkCard
	 *            是否启用卡片链接
	 * @param linkTitle
	 *            超链接名称
	 * @param linkAdress
	 *            超链接地址
	 * @param attachments
	 *            问题要添加的附件
	 * @return QuestionResult 返回远程请求结果
	 * @throws KDException
	 *             远程调用接口调用失败
	 */
	public static QuestionResult addQuestion(Long areaId, Long subjectId, Long qaId, String keyword, String answer,
			List<String> questions, boolean enableLinkCard, String linkTitle, String linkAdress,
			Map<Long, List<String>> attachments) throws KDException {
		// The parameter gets both parent ids, the question texts, the link-card settings and the
		// attachment map keyed by Long, all passed to its setters as given by
		// constructAddQuestionInput.
		AbstractAIMetaFactory factory = new QuestionFactory();
		QuestionParameter input = constructAddQuestionInput(areaId, subjectId, qaId, keyword, answer, questions,
				enableLinkCard, linkTitle, linkAdress, attachments);
		AbstractAIMetaProduct product = factory.makeMeta(input);
		product.add();
		QuestionResult result = (QuestionResult) product.getResult();
		if (!result.isCallSuccess()) {
			ErrorCode code = new ErrorCode(ExcpStateEnum.CallTPAPIErr.getValue(), result.getMessage());
			throw new KDException(code);
		}
		return result;
	}

	/**
	 * 修改知识问题
	 * 
	 * @param id
	 *            网关侧知识问题ID
	 * @param areaId
	 *            网关侧知识领域ID
	 * @param subjectId
	 *            网关侧知识主题ID
	 * @param qaId
	 *            问答ID
	 * @param keyword
	 *            关键词
	 * @param answer
	 *            问答答案
	 * @param questions
	 *            知识问题集合
	 * @param enableLinkCard
	 *            是否启用卡片链接
	 * @param linkTitle
	 *            超链接名称
	 * @param linkAdress
	 *            超链接地址
	 * 
	 * @param attachments 问题要添加的附件
	 * @throws KDException
	 *             远程调用接口调用失败
	 */
	public static QuestionResult updateQuestion(Long id, Long areaId, Long subjectId, Long qaId, String keyword, String answer,
			List<String> questions, boolean enableLinkCard, String linkTitle, String linkAdress, Map<Long, List<String>> attachments) throws KDException {
		//批量删除，再重新添加
		List<Long> ids = new ArrayList<>(1);
		// The update is done as a delete followed by an add: the single id is wrapped in a
		// one-element list for the batch delete, then the question is added afresh, so the
		// returned result is the add's result. If the add throws, the delete has already been made
		// and this method does not restore it.
		ids.add(id);
		deleteQuestionForBatching(areaId, subjectId, ids);
		return addQuestion(areaId, subjectId, qaId, keyword, answer, questions, enableLinkCard, linkTitle, linkAdress, attachments);
	}

	/**
	 * 删除知识问题
	 * 
	 * @param areaId
	 *            网关侧知识领域ID
	 * @param subjectId
	 *            网关侧知识主题ID
	 * @param ids
	 *            要删除的网关侧知识问题ID集合
	 * @throws KDException
	 *             远程调用接口调用失败
	 */
	public static void deleteQuestionForBatching(Long areaId, Long subjectId, List<Long> ids) throws KDException {
		AbstractAIMetaFactory factory = new QuestionFactory();
		QuestionParameter input = constructDeleteQuestionInput(areaId, subjectId, ids);
		deleteItem(factory, input);
	}

	/**
	 * 保存技能引导语
	 * 
	 * @param leadingWords
	 *            技能引导语集合
	 * @throws KDException
	 *             远程调用接口调用失败
	 */
	public static void saveAllLeadingWords(List<String> leadingWords) throws KDException {
		//获取技能ID
		Long skillId = getSkillId();
		// Without a skill id there is nothing to scope the leading words to, so the method stops
		// here before any read or delete.
		if (skillId == null || skillId <= 0) {
			ErrorCode code = new ErrorCode(ExcpStateEnum.CallTPAPIErr.getValue(), ResManager.loadKDString("保存技能引导语，获取FAQ技能失败。", "AIMetaDataSynchrnizedUtil_3", "ssc-task-common"));
			throw new KDException(code);
		}
		// One factory instance serves the read, the delete and the re-add below; the new words are
		// sent only after the old ids have been read and deleted, so the delete list holds only
		// ids that existed before this call.
		AbstractAIMetaFactory factory = new LeadingWordsFactory();
		//1.查询当前技能下已存在的所有引导语
		List<Long> leadIds = getAllLeadingWords(factory, skillId);
		//2.删除所有
		deleteAllLeadingWords(factory, skillId, leadIds);
		//3.重新保存
		synAllLeadingWords(factory, skillId, leadingWords);
	}

	/**
	 * Adds one leading word per call, in list order. The loop stops at the first failed result, so
	 * words before it stay added and later ones are not sent. A null list throws
	 * NullPointerException from the for-each, and an empty list adds nothing, which leaves the
	 * skill with no leading words after the earlier delete.
	 */
	private static void synAllLeadingWords(AbstractAIMetaFactory factory, Long skillId, List<String> leadingWords) {
		for (String guide : leadingWords) {
			LeadingWordsParameter input = new LeadingWordsParameter();
			input.setSkillId(skillId);
			input.setName(guide);
			AbstractAIMetaProduct product = factory.makeMeta(input);
			product.add();
			AbstractAIMetaResult result = product.getResult();
			if (!result.isCallSuccess()) {
				ErrorCode code = new ErrorCode(ExcpStateEnum.CallTPAPIErr.getValue(), result.getMessage());
				throw new KDException(code);
			}
		}
	}

	/**
	 * Hands the ids read by getAllLeadingWords to the shared delete exactly as returned; an empty
	 * list is not filtered out here.
	 */
	private static void deleteAllLeadingWords(AbstractAIMetaFactory factory, Long skillId, List<Long> leadIds) throws KDException {
		LeadingWordsParameter input = new LeadingWordsParameter();
		input.setSkillId(skillId);
		input.setDeleteIds(leadIds);
		deleteItem(factory, input);
	}

	/**
	 * Here the product is used to read rather than add. getAllLeadingWords runs before getResult,
	 * and the list is handed back only when that result reports success; otherwise a KDException
	 * is thrown with the result's message.
	 */
	private static List<Long> getAllLeadingWords(AbstractAIMetaFactory factory, Long skillId) throws KDException {
		LeadingWordsParameter input = new LeadingWordsParameter();
		input.setSkillId(skillId);
		LeadingWordsProduct product = (LeadingWordsProduct) factory.makeMeta(input);
		List<Long> leadingWords = product.getAllLeadingWords();
		AbstractAIMetaResult result = product.getResult();
		if (!result.isCallSuccess()) {
			ErrorCode code = new ErrorCode(ExcpStateEnum.CallTPAPIErr.getValue(), result.getMessage());
			throw new KDException(code);
		}
		return leadingWords;
	}

	/**
	 * Example: with no row for tenant "t1" and account "a9", queryOne gives null, so addSkill runs
	 * and returns the new id, which it has already saved to that row. A later call then finds the
	 * row and returns its skillid without creating anything.
	 */
	private static Long getSkillId() {
		String tenantId = RequestContext.get().getTenantId();
		String accountId = RequestContext.get().getAccountId();
		QFilter tenantFilter = new QFilter("qxtenantid", "=", tenantId);
		QFilter accountFilter = new QFilter("accountid", "=", accountId);
		DynamicObject dyo = QueryServiceHelper.queryOne("som_knowledge_global", "skillid", new QFilter[] { tenantFilter, accountFilter });
		// A missing row and a stored skillid of 0 both fall through to skill creation.
		if (dyo != null) {
			Long skillId = dyo.getLong("skillid");
			if (skillId != 0)
				return skillId;
		}

		// Reaching this point means a new skill will be created, and the log records only the
		// platform tenant id.
		log.info("新增技能, 苍穹租户Id: " + tenantId);
		return addSkill();
	}

	/**
	 * getAiTenantId runs inside the parameter construction, so a missing robot and AI tenant id
	 * are created before the skill. The steps then run in order: create the skill, bind it to the
	 * robot, save the id, cache it. If binding fails, a KDException is thrown before saveSkillId,
	 * so that skill id is neither stored nor cached.
	 */
	private static Long addSkill() throws KDException {
		AbstractAIMetaFactory factory = new SkillFactory();
		AbstractAIMetaParameter skillInput = new SkillParamter(getAiTenantId());
		SkillProduct product = (SkillProduct) factory.makeMeta(skillInput);
		product.add();
		SkillResult result = (SkillResult) product.getResult();
		if (!result.isCallSuccess()) {
			ErrorCode code = new ErrorCode(ExcpStateEnum.CallTPAPIErr.getValue(), result.getMessage());
			throw new KDException(code);
		}
		Long skillId = result.getId();
		associateSkill2Robot(product, skillId);
		saveSkillId(skillId);
		putSkillId2Cache(skillId);
		return skillId;
	}

	// 获取租户ID
	// 1.从缓存中获取，如果缓存中存在，直接返回
	// 2.从元数据中查询，如果元数据中存在，保存到缓存，并返回
	// 3.新增机器人
	private static Long getAiTenantId() {
		// A tenant id found in the row is put back into the cache so that later calls stop at the
		// cache lookup; a stored value of 0 counts as absent and leads to iniRobot.
		String tenantId = RequestContext.get().getTenantId();
		// The key joins the platform tenant id, the account id and a fixed suffix with no
		// separator; for tenant "t1" and account "a9" it is "t1a9tenantId", so each tenant and
		// account pair has its own entry.
		String key = getTenantKey(tenantId);
		Long aiTenantId = SscDistributeCache.get(key, Long.class);
		if (aiTenantId != null)
			return aiTenantId;
		QFilter qFilter = new QFilter("qxtenantid", "=", tenantId);
		QFilter accountFilter = new QFilter("accountid", "=", RequestContext.get().getAccountId());
		// Loads only the tenantid field and takes the first row when any are found; an empty or
		// null array goes straight to robot creation.
		DynamicObject[] dyos = BusinessDataServiceHelper.load("som_knowledge_global", "tenantid", new QFilter[] { qFilter, accountFilter });
		if (null != dyos && dyos.length > 0) {
			aiTenantId = dyos[0].getLong("tenantid");
			if(aiTenantId != 0) {
				putTenantId2Cache(aiTenantId);
				return aiTenantId;
			}
		}

		return iniRobot();
	}

	//初始化机器人
	private static Long iniRobot() {
		// makeMeta is called without a parameter here. After a successful add, the robot id and
		// the AI tenant id both come from the same result; they are saved to the row before being
		// cached, and the tenant id is returned because that is what getAiTenantId needs.
		AbstractAIMetaFactory factory = new RobotFactory();
		AbstractAIMetaProduct product = factory.makeMeta();
		product.add();
		RobotResult result = (RobotResult) product.getResult();
		if (!result.isCallSuccess()) {
			// The result's message is inserted into the localized template through String.format's
			// %s placeholder.
			ErrorCode code = new ErrorCode(ExcpStateEnum.CallTPAPIErr.getValue(), String.format(ResManager.loadKDString("获取机器人失败，错误原因：%s。", "AIMetaDataSynchrnizedUtil_5", "ssc-task-common"), result.getMessage()));
			throw new KDException(code);
		}
		Long robotId = result.getId();
		Long tenantId = result.getTenantId();
		saveRobotIdAndTenantId(robotId, tenantId);
		putRobotId2Cache(robotId);
		putTenantId2Cache(tenantId);
		return tenantId;
	}

	//将机器人Id和租户Id保存到som_knowledge_global中
	private static void saveRobotIdAndTenantId(Long robotId, Long aiTenantId) {
		// The select list names both key fields plus the two fields set here, so the loaded or
		// newly created row carries every value this save writes.
		DynamicObject saveDyo = getSaveDyo(String.join(",", "qxtenantid", "robotid", "tenantid", "accountid"));
		saveDyo.set("robotid", robotId);
		saveDyo.set("tenantid", aiTenantId);
		SaveServiceHelper.save(new DynamicObject[] { saveDyo });
	}

	private static void saveSkillId(Long skillId) {
		// Follows the same pattern as saveRobotIdAndTenantId, writing only skillid besides the two
		// key fields.
		DynamicObject saveDyo = getSaveDyo(String.join(",", "qxtenantid", "skillid", "accountid"));
		saveDyo.set("skillid", skillId);
		SaveServiceHelper.save(new DynamicObject[] { saveDyo });
	}

	/**
	 * Returns the existing som_knowledge_global row for the current tenant and account, or a new
	 * one when none is found. In both cases qxtenantid and accountid are set again, so a new row
	 * gets the keys that later queries filter on. This method does not save; callers set their own
	 * fields and then save.
	 */
	private static DynamicObject getSaveDyo(String selectProperties) {
		String tenantId = RequestContext.get().getTenantId();
		String accountId = RequestContext.get().getAccountId();
		QFilter qFilter = new QFilter("qxtenantid", "=", tenantId);
		QFilter accountFilter = new QFilter("accountid", "=", accountId);
		DynamicObject[] dyos = BusinessDataServiceHelper.load("som_knowledge_global", selectProperties, new QFilter[] { qFilter, accountFilter });
		DynamicObject saveDyo;
		if (dyos == null || dyos.length == 0) {
			saveDyo = BusinessDataServiceHelper.newDynamicObject("som_knowledge_global");
		} else {
			saveDyo = dyos[0];
		}
		saveDyo.set("qxtenantid", tenantId);
		saveDyo.set("accountid", accountId);
		return saveDyo;
	}

	/**
	 * Each cache put reads the tenant and account from the current request, so it must run in the
	 * same request context as the ids being cached.
	 */
	private static void putRobotId2Cache(Long robotId) {
		String tenantId = RequestContext.get().getTenantId();
		SscDistributeCache.put(getRobotKey(tenantId), robotId);
	}

	private static void putTenantId2Cache(Long aiTenantId) {
		String tenantId = RequestContext.get().getTenantId();
		SscDistributeCache.put(getTenantKey(tenantId), aiTenantId);
	}

	private static void putSkillId2Cache(Long skillId) {
		String tenantId = RequestContext.get().getTenantId();
		SscDistributeCache.put(getSkillKey(tenantId), skillId);
	}

	private static String getTenantKey(String tenantId) {
		return tenantId + RequestContext.get().getAccountId() + "tenantId";
	}

	private static String getRobotKey(String tenantId) {
		return tenantId + RequestContext.get().getAccountId() + "robotId";
	}

	private static String getSkillKey(String tenantId) {
		return tenantId + RequestContext.get().getAccountId() + "skillId";
	}

	//将新增的技能和机器人绑定
	private static void associateSkill2Robot(SkillProduct product, Long skillId) throws KDException {
		// The new skill id is sent as a one-element list; on failure the product's current result
		// supplies the message for the KDException.
		List<Long> skillIds = new ArrayList<>(1);
		skillIds.add(skillId);
		boolean success = product.associate2Robot(skillIds);
		if (!success) {
			AbstractAIMetaResult result = product.getResult();
			ErrorCode code = new ErrorCode(ExcpStateEnum.CallTPAPIErr.getValue(), result.getMessage());
			throw new KDException(code);
		}
	}

	/**
	 * The update builder reuses this add builder and only sets the id on top, so any field added
	 * here also flows into area updates.
	 */
	private static AreaParameter constructAddAreaInput(Long skillId, String name, String number, String description,
			Map<Long, String> useSsc, Map<String, String> useRole) {
		AreaParameter input = new AreaParameter();
		input.setSkillId(skillId);
		input.setName(name);
		input.setNumber(number);
		input.setDescription(description);
		input.setUseScc(useSsc);
		input.setUseRole(useRole);
		return input;
	}

	private static AreaParameter constructUpdateAreaInput(Long id, Long skillId, String name, String number, String description,
			Map<Long, String> useSsc, Map<String, String> useRole) {
		AreaParameter input = constructAddAreaInput(skillId, name, number, description, useSsc, useRole);
		input.setId(id);
		return input;
	}

	/**
	 * Delete parameters carry only the skill id and the id list, with no name, number or
	 * description.
	 */
	private static AreaParameter constructDeleteAreaInput(Long skillId, List<Long> ids) {
		AreaParameter input = new AreaParameter();
		input.setSkillId(skillId);
		input.setDeleteIds(ids);
		return input;
	}

	private static SubjectParameter constructAddSubjectInput(Long areaId, String name, String number) {
		SubjectParameter input = new SubjectParameter();
		input.setAreaId(areaId);
		input.setName(name);
		input.setNumber(number);
		return input;
	}

	private static SubjectParameter constructUpdateSubjectInput(Long id, Long areaId, String name, String number) {
		SubjectParameter input = constructAddSubjectInput(areaId, name, number);
		input.setId(id);
		return input;
	}

	private static SubjectParameter constructDeleteSubjectInput(Long areaId, List<Long> ids) {
		SubjectParameter input = new SubjectParameter();
		input.setAreaId(areaId);
		input.setDeleteIds(ids);
		return input;
	}

	private static QuestionParameter constructAddQuestionInput(Long areaId, Long subjectId, Long qaId, String keyword,
			String answer, List<String> questions, boolean enableLinkCard, String linkTitle, String linkAdress, Map<Long, List<String>> attachments) {
		QuestionParameter input = new QuestionParameter();
		input.setAreaId(areaId);
		input.setSubjectId(subjectId);
		input.setQaId(qaId);
		input.setKeyword(keyword);
		input.setAnswer(answer);
		input.setQuestions(questions);
		input.setEnableLinkCard(enableLinkCard);
		input.setLinkName(linkTitle);
		input.setLinkAddress(linkAdress);
		input.setAttachments(attachments);
		return input;
	}

	/**
	 * Question deletion carries both parent ids as well as the id list, matching what the add
	 * parameter sends.
	 */
	private static QuestionParameter constructDeleteQuestionInput(Long areaId, Long subjectId, List<Long> ids) {
		QuestionParameter input = new QuestionParameter();
		input.setAreaId(areaId);
		input.setSubjectId(subjectId);
		input.setDeleteIds(ids);
		return input;
	}

	/**
	 * Shared tail for every delete path: build the product, run bdelete, and turn a failed result
	 * into a KDException carrying the result's message. Nothing is returned on success.
	 */
	private static void deleteItem(AbstractAIMetaFactory factory, AbstractAIMetaParameter input) {
		AbstractAIMetaProduct product = factory.makeMeta(input);
		product.bdelete();
		AbstractAIMetaResult result = product.getResult();
		if (!result.isCallSuccess()) {
			ErrorCode code = new ErrorCode(ExcpStateEnum.CallTPAPIErr.getValue(), result.getMessage());
			throw new KDException(code);
		}
	}

	/**
	 * Same shape as deleteItem but runs update; the area and subject updates use it, while
	 * questions are updated through a delete and an add instead.
	 */
	private static void updateItem(AbstractAIMetaFactory factory, AbstractAIMetaParameter input) {
		AbstractAIMetaProduct product = factory.makeMeta(input);
		product.update();
		AbstractAIMetaResult result = product.getResult();
		if (!result.isCallSuccess()) {
			ErrorCode code = new ErrorCode(ExcpStateEnum.CallTPAPIErr.getValue(), result.getMessage());
			throw new KDException(code);
		}
	}

}
