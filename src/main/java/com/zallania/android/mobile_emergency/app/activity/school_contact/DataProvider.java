/*
 * Builds lists of TreeNode objects for a contact tree. initAddDepNodes turns one department into a
 * directory node with a leaf child per member. getCreateAlertGroupTreeNodes copies the static list
 * ReadContactXmlByPull.departMentTreeNodes, collapses its directory nodes and stores the result in
 * treeNodes, which the other two getters return. createTree builds nodes from a file-system
 * directory instead, and removeSomeChild and checkDepartCheckBox recurse through child lists.
 */
package com.zallania.android.mobile_emergency.app.activity.school_contact;

import android.util.Log;

import com.zallania.android.mobile_emergency.app.entity.DepartMent;
import com.zallania.android.mobile_emergency.app.entity.Member;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataProvider {
	/**
	 * Replaced by each getter call, so it holds only the most recently built list.
	 */
	private ArrayList<TreeNode> treeNodes = new ArrayList<TreeNode>();
	
	// builds the node tree below parent from the directory structure of file
	private void createTree(TreeNode parent, File file) {
		if (file.isDirectory()) {
			parent.setIsDirectory(true);

			// An empty directory stays a directory node but is not marked as having children.
			if (file.list().length > 0) {
				parent.setHasChild(true);
			}

			for (File f : file.listFiles()) {
				TreeNode treeNode = new TreeNode(f.getName());

				treeNode.setHasParent(true);
				// Each child is one level deeper than its parent; a level 0 root gives level 1
				// children and level 2 grandchildren.
				treeNode.setLevel(parent.getLevel() + 1);
				parent.addChild(treeNode);

				createTree(treeNode, f);
			}
		} else {
			parent.setIsDirectory(false);
			parent.setHasChild(false);
		}
	}

	public TreeNode initAddDepNodes(DepartMent department) {
		TreeNode node = new TreeNode(department.getName());

		node.setHasChild(true);
		node.setHasParent(true);
		// The level comes from the department's tree id, not from its depth in this tree.
		node.setLevel(department.getTreeId());
		node.setIsDirectory(true);

		List<Member> members = department.getMembers();
		// Any exception stops the loop, and the node is returned with only the members added
		// before it.
		try {
			for (int i = 0; i < members.size(); i++) {
				TreeNode treeNode = new TreeNode(members.get(i).getUserAccount());

				treeNode.setHasChild(false);
				treeNode.setLevel(members.get(i).getTreeId());
				treeNode.setHasParent(true);
				treeNode.setIsDirectory(false);
				treeNode.setUserAccount(members.get(i).getUserAccount());
				treeNode.setUserShortNum(members.get(i).getUserShortNum());

				node.addChild(treeNode);
			}
		} catch (Exception e) {

		}

		return node;

	}

	// get tree nodes
	public ArrayList<TreeNode> getTreeNodes() {
		treeNodes = getCreateAlertGroupTreeNodes();
		return treeNodes;
	}

	// get tree nodes
	public ArrayList<TreeNode> getCreateNoticeTreeNodes() {
		treeNodes = getCreateAlertGroupTreeNodes();
		return treeNodes;
	}
	
	// get tree nodes
	public ArrayList<TreeNode> getCreateAlertGroupTreeNodes() {
		List<TreeNode> tnodes = new ArrayList<TreeNode>();
		treeNodes = new ArrayList<TreeNode>();
		
		// Only references are copied, so setExpanded(false) below also collapses the nodes held in
		// the shared static list.
		tnodes.addAll(ReadContactXmlByPull.departMentTreeNodes);
		
		for (int i = 0; i < tnodes.size(); i++) {
			if (tnodes.get(i).getIsDirectory()) {
				tnodes.get(i).setExpanded(false);
				
				treeNodes.add(tnodes.get(i));
			} else {
				treeNodes.add(tnodes.get(i));
			}
		}
		
		Log.i("lujingang", "removeNullChild1");
		
		Log.i("lujingang", "removeNullChild2");
		checkDepartCheckBox(treeNodes);
		
		return treeNodes;
	}

	/**
	 * Removes leaf nodes whose short number has "9" as its fourth character, and directories that
	 * have no children; other directories are searched recursively.
	 */
	public void removeSomeChild(List<TreeNode> treeNodes) {
		for (int i = 0; i < treeNodes.size(); i++) {
			if (!treeNodes.get(i).getIsDirectory()) {
				
				String strId = "";
				// For 1239, substring(3, 4) gives "9" and the node is removed. A number shorter
				// than four characters makes substring throw, so strId keeps the whole text, and a
				// short number of exactly 9 is removed too.
				try {
					strId  = treeNodes.get(i).getUserShortNum() + "";
					strId = strId.substring(3, 4);
				} catch (Exception e) {

				}

				if (strId.equals("9")) {
					treeNodes.remove(i);

					// Stepping back makes the next pass check the element that shifted into index
					// i.
					i--;
				}

			} else {
				if (treeNodes.get(i).getChildNodes().size() == 0) {
					treeNodes.remove(i);

					i--;

				} else {
					removeSomeChild(treeNodes.get(i).getChildNodes());
				}
			}
		}
	}
	
	/**
	 * Only reads the tree: it walks directories depth-first and stops scanning a list at its first
	 * directory that has no children.
	 */
	public void checkDepartCheckBox(List<TreeNode> treeNodes) {
		for (int i = 0; i < treeNodes.size(); i++) {
			if (treeNodes.get(i).getIsDirectory()) {
				if (treeNodes.get(i).getChildNodes().size() == 0) {
					break;
				}
				
				checkDepartCheckBox(treeNodes.get(i).getChildNodes());
			} 
		}
	}
}
