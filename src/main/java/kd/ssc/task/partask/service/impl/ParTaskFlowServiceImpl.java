/*
 * Treats a flow definition's entry rows as directed edges between node definition IDs. From those
 * edges it derives the start nodes (sources that no edge targets), the end nodes (nodes without
 * children), parent counts and child lists. Each public method except findParTaskFlowDef rebuilds
 * the edges through getEdges, so it queries again on every call; getEndNode queries once for the
 * nodes and once more per node.
 */
package kd.ssc.task.partask.service.impl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.task.partask.service.ParTaskFlowService;

/**
 * 多级任务流程定义服务实现：按流程定义分录的连线（ptsourcetype、ptsourcenode → pttargettype、pttargetnode）计算节点，
 * 没有目标类型的连线表示流程结束
 */
public class ParTaskFlowServiceImpl implements ParTaskFlowService {

    @Override
    public Long findParTaskFlowDef(long sscId, long billTypeId) {
        DynamicObject def = QueryServiceHelper.queryOne("task_partaskflowdef", "id", new QFilter[]{
                new QFilter("sscid", "=", sscId), new QFilter("billtype", "=", billTypeId), new QFilter("enable", "=", true)});
        // -1 means no enabled definition matches; if several match, queryOne yields only one id.
        return def == null ? -1L : def.getLong("id");
    }

    @Override
    public List<String> getStartNode(long flowDefId) {
        // LinkedHashSet drops repeated sources and keeps them in entry order.
        Set<String> nodes = new LinkedHashSet<>();
        List<String[]> edges = getEdges(flowDefId);
        // Throws rather than returning an empty list, also when every row lacks a source type.
        if (edges.isEmpty()) {
            throw new KDException(new ErrorCode("fi.ssc.parTaskFlowDefEmpty", ResManager.loadKDString(
                    "多级任务流程定义没有节点。", "ParTaskFlowServiceImpl_0", "ssc-task-common")));
        }
        for (String[] edge : edges) {
            nodes.add(edge[0]);
        }
        // Removing all targets leaves the nodes nothing points to: A→B, B→C, C→null gives {A,B,C},
        // then {A}. If every node is targeted, none remain.
        for (String[] edge : edges) {
            nodes.remove(edge[1]);
        }
        return new ArrayList<>(nodes);
    }

    @Override
    public int getNodeNumber(long flowDefId) {
        return getNodes(flowDefId).size();
    }

    @Override
    public List<String> getEndNode(long flowDefId) {
        List<String> ends = new ArrayList<>();
        for (String node : getNodes(flowDefId)) {
            // A node with no non-null target is an end: A→B, B→null gives [B]. A node that appears
            // only as a target is an end too.
            if (getChildId(flowDefId, node).isEmpty()) {
                ends.add(node);
            }
        }
        return ends;
    }

    @Override
    public int getParentNumber(long flowDefId, String nodeDefId) {
        Set<String> parents = new LinkedHashSet<>();
        for (String[] edge : getEdges(flowDefId)) {
            // nodeDefId must be non-null. Repeated rows for one edge count once, and a start node
            // gives 0.
            if (nodeDefId.equals(edge[1])) {
                parents.add(edge[0]);
            }
        }
        return parents.size();
    }

    @Override
    public List<String> getChildId(long flowDefId, String nodeDefId) {
        Set<String> children = new LinkedHashSet<>();
        for (String[] edge : getEdges(flowDefId)) {
            if (nodeDefId.equals(edge[0]) && edge[1] != null) {
                children.add(edge[1]);
            }
        }
        return new ArrayList<>(children);
    }

    private Set<String> getNodes(long flowDefId) {
        Set<String> nodes = new LinkedHashSet<>();
        for (String[] edge : getEdges(flowDefId)) {
            nodes.add(edge[0]);
            if (edge[1] != null) {
                nodes.add(edge[1]);
            }
        }
        return nodes;
    }

    /** 连线（没有分录的定义没有连线）：{源节点定义ID, 目标节点定义ID（流程结束为null）}，节点定义ID为“任务类型名称_节点_任务类型ID” */
    private List<String[]> getEdges(long flowDefId) {
        String select = "entryentity.ptsourcetype.name sname, entryentity.ptsourcetype.id sid, entryentity.ptsourcenode snode, "
                + "entryentity.pttargettype.name tname, entryentity.pttargettype.id tid, entryentity.pttargetnode tnode";
        List<String[]> edges = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("task_partaskflowdef", select, new QFilter("id", "=", flowDefId).toArray())) {
            // A row with no source type (id 0) yields no edge.
            if (row.getLong("sid") == 0L) {
                continue;
            }
            // A target type id of 0 gives a null target, whatever tnode holds.
            String target = row.getLong("tid") == 0L ? null : nodeDefId(row, "t");
            edges.add(new String[]{nodeDefId(row, "s"), target});
        }
        return edges;
    }

    private static String nodeDefId(DynamicObject row, String side) {
        // Joins name, node and id with underscores: name X, node null and id 7 give "X__7". A null
        // name becomes the text null.
        String node = row.getString(side + "node");
        return row.getString(side + "name") + "_" + (node == null ? "" : node) + "_" + row.getLong(side + "id");
    }
}
