/*
 * Flattens the knowledge_point trees depth-first into indented labels for the parent's list and
 * keeps a parallel list of plain names. On confirm, each checked position is mapped into names, so
 * the result holds the names without their indentation.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridevio.common.TreeNode;
import com.pridevio.cuotiben.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user check knowledge points of the tree (knowledge_point), each indented under its
 * parent; returns their names in "result".
 */
public class KnowledgePointSelectActivity extends SubjectSelectActivity {
    private final List<String> names = new ArrayList<String>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        // An empty select_items is put before super.onCreate runs, so the parent starts with an
        // empty list. The tree's labels are shown afterwards through showItems.
        getIntent().putExtra("select_items", new ArrayList<String>());
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.select_knowledge_point_title);
        List<String> labels = new ArrayList<String>();
        for (TreeNode root : (List<TreeNode>) getIntent().getSerializableExtra("knowledge_point")) {
            addNode(root, 0, labels);
        }
        showItems(labels, true);
    }

    /**
     * Preorder: each node goes in before its children, so names and labels stay aligned by index.
     * A root R with child C, which has child G, gives R, then C after four spaces, then G after
     * eight.
     */
    private void addNode(TreeNode node, int depth, List<String> labels) {
        names.add(node.getText());
        StringBuilder label = new StringBuilder();
        // Adds four spaces for each level of depth.
        for (int i = 0; i < depth; i++) {
            label.append("    ");
        }
        labels.add(label.append(node.getText()).toString());
        for (TreeNode child : node.getChildren()) {
            addNode(child, depth + 1, labels);
        }
    }

    @Override
    public void onClick(View v) {
        ArrayList<String> result = new ArrayList<String>();
        for (int position : checkedPositions()) {
            // Positions index names directly because both lists were filled in the same order.
            result.add(names.get(position));
        }
        returnResult(new Intent().putExtra("result", result));
    }
}
