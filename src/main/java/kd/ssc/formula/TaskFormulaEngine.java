/*
 * Decides whether one bill, given by its id, meets a filter rule that arrives as JSON for a bill
 * entity. The rule's fields are split into head fields and body fields. A head field sits on the
 * bill itself and its field name equals its full field name. canFastMach then chooses between
 * running the rule's generated script with FormulaEngine and asking the database through
 * QueryServiceHelper.exists. Head-only rules are answered by the engine from one query of the
 * bill's head columns. Rules with both head and body fields are screened by the engine with their
 * body conditions rewritten, a true screen is confirmed by the database, and every other rule goes
 * straight to the database.
 */
package kd.ssc.formula;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterRow;
import kd.bos.entity.filter.FilterScriptBuilder;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.formula.FormulaEngine;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

public class TaskFormulaEngine { 
	
	private static final Log log = LogFactory.getLog(TaskFormulaEngine.class);
	
	/**
	 * 
	 * 使用公式引擎进行单据过滤条件的快速过滤判断;
	 * 规则支持使用引擎执行时使用引擎判断;不能支持时使用直接查数据库的方式。
	 * 
	 * @param billId           单据id
	 * @param filterjson       过滤条件json
	 * @param billEntity       单据实体
	 * 
	 * @return true:单据满足设置的规则;false:不满足
	 */
	@SuppressWarnings("rawtypes")
	public static boolean fastMatchByEngine(String billId, String filterjson, String billEntity) {
		
		// This stays false when a rule passes canFastMach but has neither head nor body fields,
		// because neither branch below assigns it.
		boolean result = false;
		//通过过滤条件构造过滤条件对象
		FilterObject filterObject = FormulaEngineServiceHelper.getBillFilterObject(billEntity, filterjson);
		//获取所有的过滤字段 
		Map<String,FilterField> filterFieldMap = FormulaEngineServiceHelper.getAllFilterFields(filterObject);
		//过滤字段分组,分为单据头字段\单据体字段
		Map<String,Set<String>> filterFieldGroupMap = groupFields(billEntity,filterFieldMap);
		//是否包含单据头字段
		Set<String> heads = filterFieldGroupMap.get("head");
		// groupFields creates the "head" and "body" keys only when a field of that kind exists, so
		// a missing key means there are none.
		boolean containsHead = !(heads == null || heads.isEmpty());
		//是否包含单据体字段
		Set<String> bodys = filterFieldGroupMap.get("body");
		boolean containsBody = !(bodys == null || bodys.isEmpty());
		
		//是否可以走快速过滤判断流程：
		//1.需要同时包含头体字段;或仅包含头字段。如果同时不包含则返回false
		//2.单据体字段比较类型符合规则要求
		boolean canFastMatch = canFastMach(filterObject,heads,bodys);
		
		//可以进行快速过滤判断
		if (canFastMatch){
			//不包含单据体字段仅包含头字段
			if(!containsBody && containsHead){
				// Head-only rules are answered by the engine alone, with no database confirmation.
				result = fastMatchOnlyHead(billId,billEntity,filterObject,filterFieldGroupMap);
			} 
			//头体字段都包含
			if (containsHead && containsBody) {
				// The engine screen here can only rule a bill out. A true result, including the
				// true returned when the engine throws, is checked again against the database.
				result = fastMatchWithBody(billId, billEntity, filterjson);
				if (result) {
					//DirectQuery
					QFilter filter = filterObject.getQFilter();
					result = directQuery(billEntity, filter, billId);
				}
			}
		} else {
			//直接查表
			QFilter filter = filterObject.getQFilter();
			// Body-only rules and rules with a rejected compare type are answered by the database
			// alone.
			result = directQuery(billEntity, filter, billId);
		}
		return result;
		
	}

	/**
	 * 判断是否可以进行快速过滤判断：
	 *     1.仅包含单据体字段时不可以
	 *     2.过滤行的比较类型分组不能为6或9
	 *     3.单据体字段的比较类型不能为37或9
	 * @param bodys 单据体字段
	 * @param heads 单据头字段
	 * @param filterObject 过滤对象
	 * @return true:可以进行快速过滤判断;false:需要直接查表
	 */
	private static boolean canFastMach(FilterObject filterObject, Set<String> heads, Set<String> bodys) {
		//是否包含单据头字段
		boolean containsHead = !(heads == null || heads.isEmpty());
		//是否包含单据体字段
		boolean containsBody = !(bodys == null || bodys.isEmpty());
		//任务规则中只包含单据体字段，直接返回
		if (containsBody && !containsHead) {
			// With only body fields there are no head values to feed the engine, so the database
			// decides.
			return false;
		} 
		
		//获取过滤行
		List<FilterRow> filterRows = filterObject.getFilterRows();
		for (FilterRow row : filterRows) {
			// Any row in the rule, head or body, whose compare group is 6 or 9 sends the whole
			// rule to the database.
			int cmpGroupId = row.getCompareType().getGroupId();
			//比较类型分组为6或9时不能快速判断
			if(6 == cmpGroupId || 9 == cmpGroupId){
				return false;
			}
			//获取选择的字段
			String fieldName = row.getFilterField().getFullFieldName();
			//只判断单据体字段
			if (bodys != null && bodys.contains(fieldName)) {
				// bodys holds full field names, as groupFields stores them, so the lookup above
				// matches body rows only.
				String cmpId = row.getCompareType().getId();
				//比较类型为37或9时直接查表
				if("37".equals(cmpId) || "9".equals(cmpId)) {
					return false;
				}
			}
			
		}
		// An empty row list also reaches this line and passes.
		return true;
	}

	/**
	 * 包含单据体字段时使用公式引擎判断，异常时按满足处理
	 * @param billId
	 * @param billEntity
	 * @param filterjson
	 * @return true:单据满足设置的规则;false:不满足
	 */
	@SuppressWarnings("rawtypes")
	private static boolean fastMatchWithBody(String billId, String billEntity, String filterjson) {
		boolean result;
		// Any exception in the steps below turns into true, so the caller falls back to its
		// database check. That covers parsing, id conversion, the query and the engine.
		try {
			FilterObject oldObj = FormulaEngineServiceHelper.getBillFilterObject(billEntity, filterjson);
			FilterObject newObj = rebuildFilterObj(billEntity, oldObj, filterjson);
			Map<String, Object> value = constructMapContainsBody(billId,billEntity,newObj);
			
			//构建脚本语句
			FilterScriptBuilder scriptBuilder = new FilterScriptBuilder();
			String[] filterScripts = scriptBuilder.buildFilterScript(newObj);
			
			// Only the first script of the built array is evaluated.
			String filterScript = filterScripts[0];
			
			log.info("单据id：" + billId + " 转换后规则：" + filterScript);
			result = (boolean) FormulaEngine.execExcelFormula(filterScript, value);
		} catch (Exception e) {
			//全部按满足处理
			log.error("单据id：" + billId + " 转换前规则：" + filterjson + "异常信息：" + e.getMessage(), e);
			result = true;
		}
		return result;
	}

	/**
	 * 重组构建 过滤对象，
	 * @param billEntity
	 * @param oldObj
	 * @param filterJson
	 * @return
	 */
	private static FilterObject rebuildFilterObj(String billEntity, FilterObject oldObj, String filterJson) {
		// Every body row gets this compare type id before the filter is rebuilt.
		String compareTypeId = "67";
		FilterCondition oldFc = SerializationUtils.fromJsonString(filterJson, FilterCondition.class);
		List<SimpleFilterRow> oldSimpRows = oldFc.getFilterRow();
		
		//同字段的，多值存值
		Map<String,List<FilterValue>> oldFieldMap = new HashMap<>();
		//记录单据体字段
		Set<String> bodyFields = new HashSet<>(); 
		//存储重组后的filterRow
		List<SimpleFilterRow> newSimpRows = new ArrayList<>(16);
		
		List<FilterRow> filterRows = oldObj.getFilterRows();
		// Collects body fields by their short field name. A row counts as head under the same test
		// groupFields uses: its entity key is the bill and its field name equals its full field
		// name.
		for (FilterRow row : filterRows) {
			FilterField rowField = row.getFilterField();
			if(billEntity.equals(rowField.getEntityKey()) && rowField.getFieldName().equals(rowField.getFullFieldName())) {
				continue;
			}
			bodyFields.add(rowField.getFieldName());
		}
		
		// Rows keep their original order, and head rows pass through unchanged.
		for (SimpleFilterRow row : oldSimpRows) {
			String fieldName = row.getFieldName();
			//单据体字段，统一比较类型，同字段使用首次出现的值
			if(bodyFields.contains(fieldName)) {
				List<FilterValue> value = row.getValue();
				// For a repeated body field the first row's value wins. Example: rows on body
				// field qty with values 5 and then 8 both end up with value 5 and compare type 67.
				if(!oldFieldMap.containsKey(fieldName)) {
					oldFieldMap.put(fieldName, value);
				} else {
					value = oldFieldMap.get(fieldName);
				}
				row.setCompareType(compareTypeId);
				row.setValue(value);
			}
			newSimpRows.add(row);
		}
		FilterCondition newFc = new FilterCondition();
		newFc.setFilterRow(newSimpRows);
		// The rewritten condition is rebuilt against the bill's metadata into a new FilterObject.
		// The script and the fields for the value map are both taken from it.
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(billEntity);
		FilterBuilder filterBuilder = new FilterBuilder(entityType, newFc);
		filterBuilder.buildFilter(false);
		return filterBuilder.getFilterObject();
	}

	/**
	 * 构造填充map(包含分录)
	 * @param billId
	 * @param billEntity
	 * @param newObj
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	private static Map<String, Object> constructMapContainsBody(String billId, String billEntity, FilterObject newObj) {
		
		Map<String, Object> valueMap = new HashMap<>(16);
		
		// Fields come from the rebuilt object, so body rows carry the rewritten compare type and
		// the shared values.
		Map<String,FilterField> fieldMap = newObj.getAllFilterFields();
		//单据头字段
		Set<String> headFiledSet = new HashSet<>();
		for (Entry<String, FilterField> fieldEntry : fieldMap.entrySet()) {
			FilterField field = fieldEntry.getValue();
			String fieldName = field.getFieldName();
			//头字段
			if(field.getEntityKey().equals(billEntity) && field.getFieldName().equals(field.getFullFieldName())) {
				headFiledSet.add(fieldName);
				//引用基础资料的字段，同时查询其id
				if(StringUtils.isNotEmpty(field.getRefEntityId())) {
					// A head field that references other data also selects its id column, named by
					// srcFieldKey plus ".id". Example: srcFieldKey org gives org.id.
					String fieldId = field.getSrcFieldKey() + ".id";
					headFiledSet.add(fieldId);
				}
			}
		}
		
		String selectField = getSelectFields(billId,headFiledSet);
		// Long.valueOf needs a numeric bill id. A non-numeric id throws, and fastMatchWithBody
		// then answers true.
		QFilter qFilter = new QFilter("id","=",Long.valueOf(billId));
		//查询数据库
		DynamicObject dyo = QueryServiceHelper.queryOne(billEntity, selectField, qFilter.toArray());
		//循环处理头字段
		for (String field : headFiledSet) {
			// One query by id supplies every head value. Each selected name, including the ".id"
			// ones, becomes a key in the map.
			valueMap.put(field, dyo.get(field));
		}
		
		//处理单据体字段
		for (FilterRow row : newObj.getFilterRows()) {
			String fieldName = row.getFilterField().getFieldName();
			// Body fields get no queried value. Each one is set to the first value of its own rule
			// row, read as a String. Repeated rows write the same entry, since rebuildFilterObj
			// gave them equal values.
			if(!headFiledSet.contains(fieldName)) {
				String fieldValue = (String)row.getValue().get(0);
				valueMap.put(fieldName, fieldValue);
			}
		}
		
		return valueMap;
	}
	
	
	/**
	 * 
	 * @param billId                       单据id
	 * @param billEntity                   单据实体
	 * @param filterObject                 过滤条件对象
	 * @param filterFieldGroupMap          过滤条件分组信息
	 * @return                             true:单据满足设置的规则;false:不满足
	 */
	@SuppressWarnings("rawtypes")
	private static boolean fastMatchOnlyHead(String billId, String billEntity,
											FilterObject filterObject,Map<String,Set<String>> filterFieldGroupMap) {
		//获取规则中定义的单据字段
		String selectFields = getSelectFields(billId, filterFieldGroupMap.get("head"));
		//组装查询语句
		QFilter qFilter = new QFilter("id","=",Long.valueOf(billId));
		//查询数据库
		DynamicObject dyo = QueryServiceHelper.queryOne(billEntity, selectFields, qFilter.toArray());
		//组装map结构作为公式引擎入参
		Map<String, Object> value = constructMapOnlyHead(dyo, filterFieldGroupMap);
		//构建脚本语句
		FilterScriptBuilder scriptBuilder = new FilterScriptBuilder();
		// The caller's filter object is used unchanged here, unlike on the body path, and only the
		// first generated script is run.
		String[] filterScripts = scriptBuilder.buildFilterScript(filterObject);
		String filterScript = filterScripts[0];
		//执行公式引擎
		return (boolean) FormulaEngine.execExcelFormula(filterScript, value);
	}
	
	/**
	 * 直接查表
	 * @param billEntity           单据实体
	 * @param filter               过滤条件
	 * @param billId               单据id
	 * @return                     true:单据满足设置的规则;false:不满足
	 */
	private static boolean directQuery(String billEntity, QFilter filter, String billId) {
		log.info("直接查表，billid：" + billId);
		// The id is compared as a long when it parses and as the raw string otherwise.
		long longBillId = 0L;
		QFilter idFilter;
		try {
			longBillId = Long.parseLong(billId);
			idFilter = new QFilter("id", "=", longBillId);
		} catch (NumberFormatException e) {
			idFilter = new QFilter("id", "=", billId);
		}
		// Adds the id condition to the rule's filter, so exists answers whether this one bill
		// meets the rule.
		filter.and(idFilter);
		return QueryServiceHelper.exists(billEntity, filter.toArray());
	}
	
	/**
	 * 构建map结构作为公式引擎使用
	 * @param dyo                     单据对象数据
	 * @param filterFieldGroupMap     过滤条件分组信息
	 * @return                        map结构信息
	 */
	private static Map<String, Object> constructMapOnlyHead(DynamicObject dyo,Map<String,Set<String>> filterFieldGroupMap) {
		Map<String, Object> valueMap = new HashMap<>(16);
		Set<String> fields = filterFieldGroupMap.get("head");
		// The keys are the head names from groupFields, including the ".id" entries for
		// referencing fields, all of which getSelectFields selected.
		for(String s : fields) {
			valueMap.put(s, dyo.get(s));
		}
		return valueMap;
	}
	
	
	/**
	 * 组装本次查询使用的字段
	 * @param billId                     单据id，用来日志输出
	 * @param filterHeadFieldSet         过滤条件中的单据头字段set集合
	 * @return                           查询使用的字段字符串，多个以','分割
	 */
	private static String getSelectFields(String billId, Set<String> filterHeadFieldSet) {
        StringBuilder sb = new StringBuilder();
        // id always leads the list. Each field is followed by a comma, and the last comma is cut
        // off. Example: the head set {billno, org.id} gives "id,billno,org.id" in set iteration
        // order, and an empty set gives "id".
        sb.append("id,");
        for (String s : filterHeadFieldSet) {
        	sb.append(s);
        	sb.append(",");
        }
        String s = sb.toString();
        s = s.substring(0, s.length() - 1);
        log.info("单据id：" + billId + "查询字段：" + s);
        return s;
    }
	
	/**
	 * 
	 * 过滤字段分组，分为：head(单据头) | body(单据体) 
	 * 
	 * @param bill                 单据实体
	 * @param filterFieldMap       过滤字段map
	 * 
	 * @return                     过滤字段分组信息：key -- (head | body) value -- (field)
	 */
	private static Map<String,Set<String>> groupFields(String bill, Map<String, FilterField> filterFieldMap) {
		Map<String,Set<String>> groupMap = new HashMap<>();
		// A null or empty field map yields an empty map, so callers see neither "head" nor "body".
		if (filterFieldMap == null || filterFieldMap.isEmpty()) {
			return groupMap;
		} else {
			Set<Entry<String, FilterField>> fields = filterFieldMap.entrySet();
			for (Entry<String,FilterField> field : fields) {
				FilterField value = field.getValue();
				//属于单据，且fieldName与fullFieldName相同，则为head字段，否则就是body字段
				if(value.getEntityKey().equals(bill) && value.getFieldName().equals(value.getFullFieldName())) {
					Set<String> set = groupMap.computeIfAbsent("head", k -> new HashSet<>());
					set.add(value.getFieldName());
					//引用基础资料的字段，同时查询其id
					if(value.getRefEntityId() != null) {
						// Here a non-null refEntityId is enough to add the ".id" column.
						// constructMapContainsBody also requires it to be non-empty.
						set.add(value.getSrcFieldKey() + ".id");
					}
				} else {
					// Body fields are stored by full field name, which is what canFastMach
					// compares against.
					Set<String> set = groupMap.computeIfAbsent("body", k -> new HashSet<>());
					set.add(value.getFullFieldName()); //单据体字段，取fullFieldName
				}
			} 
		}
		return groupMap;
	}
	
}
