/*
 * Holds a fixed three-tier catalogue (KLA, subject, level) of programme categories in memory. It
 * turns each tier into a list of display names for chained pickers and remembers what was picked
 * at each tier. The constructor builds the whole tree once. getKLAList lists the top tier;
 * getSubjectList(pos) records a KLA and lists its subjects; getLevelList(pos) records a subject
 * and lists its levels; setLevel(pos) records a level. Each call reads the list stored by the call
 * before it, so they must run in that order, and every returned list starts with a placeholder
 * string at position 0.
 */
package com.quaratra.etv.session;

import com.quaratra.etv.Global;
import com.quaratra.etv.R;
import com.quaratra.etv.include.Language;

import java.util.ArrayList;

/**
 * Catalogue and current selection live in the same instance, so two pickers sharing one instance
 * overwrite each other's selections.
 */
public class TreeList {
	/**
	 * A catalogue node: a numeric id with two display names. title is shown when the language is
	 * LANG_ZHT, converted with big5ToGb for LANG_ZHS, and etitle otherwise. Where no English name
	 * exists, etitle repeats the Chinese text, so that text is shown in every language.
	 */
	public class Tree {
		/**
		 * The id is what tells nodes apart. Display texts repeat across branches: the same Chinese
		 * title is a subject under one KLA, a level under another and a KLA of its own. No two
		 * nodes in this table share an id.
		 */
		public int id;
		public String title;
		public String etitle;
		
		/**
		 * Tree is an inner class, so every instance keeps a reference to the TreeList that created
		 * it and can only be created through one.
		 */
		public Tree(int anId, String aTitle, String anEtitle) {
			this.id = anId;
			this.title = aTitle;
			this.etitle = anEtitle;
		}
	}
	
	/**
	 * Top tier, in insertion order rather than id order. Each element is a two-element
	 * ArrayList<Object> that the getters unpack with casts, so index 0 must stay a Tree and index
	 * 1 the subject list.
	 */
	ArrayList<Object> klaList;
	
	/**
	 * Current picks. Each refers to the node stored in the catalogue itself, so changing a
	 * returned Tree's fields also changes what later lists show.
	 */
	Tree klaSel;
	Tree subjectSel;
	Tree levelSel;
	
	/**
	 * Subject entries of the KLA last chosen through getSubjectList. getLevelList indexes into it,
	 * so it stays null until a KLA with a positive position has been chosen.
	 */
	ArrayList<Object> subjectListSel;
	/**
	 * Levels of the subject last chosen through getLevelList; setLevel indexes into this list.
	 */
	ArrayList<Tree> levelListSel;
	
	public TreeList() {
		// Each KLA entry is [Tree kla, ArrayList subjects]; each subject entry is [Tree subject, ArrayList<Tree> levels]
		
		//new KLA -- Chinese
		klaList = new ArrayList<Object>();
		// These locals are reused for every branch. Each is pointed at a fresh object before a new
		// branch is filled, which keeps every stored pair and list separate.
		Tree kla;
		ArrayList<Object> subjectList;
		ArrayList<Object> tmp_subjectList;
		Tree subject;
		ArrayList<Tree> leveList;
		Tree level;
		
		// The KLA Tree is created first but is only stored at the end of its block, once its
		// subject list is complete.
		kla = new Tree(13, "中國語文", "Chinese Language");
		// Subject 1
		subjectList = new ArrayList<Object>();
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(1, "第一學習階段 (小一至小三)", "第一學習階段 (小一至小三)");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(3, "小一", "小一");
		leveList.add(level);
		level = new Tree(5, "小二", "小二");
		leveList.add(level);
		level = new Tree(25, "小三", "小三");
		leveList.add(level);
		// The Tree has to go in before its levels, because getLevelList reads index 0 as the
		// subject and index 1 as its level list.
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 2
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(27, "第二學習階段 (小四至小六)", "第二學習階段 (小四至小六)");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(29, "小四", "小四");
		leveList.add(level);
		level = new Tree(31, "小五", "小五");
		leveList.add(level);
		level = new Tree(33, "小六", "小六");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 3
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(35, "第三學習階段 (中一至中三)", "第三學習階段 (中一至中三)");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(37, "中一", "中一");
		leveList.add(level);
		level = new Tree(39, "中二", "中二");
		leveList.add(level);
		level = new Tree(41, "中三", "中三");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 4
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(326, "特備節目", "特備節目");
		// Levels
		leveList = new ArrayList<Tree>();
		// A subject with no levels still gets an empty list, so index 1 is always a list. For it
		// getLevelList returns only the placeholder, and no positive level position is valid.
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		
		// The same variable now becomes the KLA pair. It is created fresh only after the last
		// subject pair was stored, so the subject entries are not touched.
		tmp_subjectList = new ArrayList<Object>();
		tmp_subjectList.add(kla);
		tmp_subjectList.add(subjectList);
		klaList.add(tmp_subjectList);
		
		//new KLA -- English
		kla = new Tree(15, "English Language", "English Language");
		// Subject 1
		subjectList = new ArrayList<Object>();
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(17, "Primary Level Key Stage1 Series (Primary 1 - Primary 3)", "Primary Level Key Stage1 Series (Primary 1 - Primary 3)");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(11, "Primary 1", "Primary 1");
		leveList.add(level);
		level = new Tree(21, "Primary 2", "Primary 2");
		leveList.add(level);
		level = new Tree(43, "Primary 3", "Primary 3");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 2
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(19, "Primary Level Key Stage2 Series (Primary 4 - Primary 6)", "Primary Level Key Stage2 Series (Primary 4 - Primary 6)");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(45, "Primary 4", "Primary 4");
		leveList.add(level);
		level = new Tree(47, "Primary 5", "Primary 5");
		leveList.add(level);
		level = new Tree(49, "Primary 6", "Primary 6");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 3
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(51, "Secondary Level Key Stage3 Series (Secondary 1 - Secondary 3)", "Secondary Level Key Stage3 Series (Secondary 1 - Secondary 3)");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(53, "Secondary 1", "Secondary 1");
		leveList.add(level);
		level = new Tree(55, "Secondary 2", "Secondary 2");
		leveList.add(level);
		level = new Tree(57, "Secondary 3", "Secondary 3");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 4
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(59, "Teacher Resource Programmes", "Teacher Resource Programmes");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(67, "Teacher Development Serires for Primary Schools", "Teacher Development Serires for Primary Schools");
		leveList.add(level);
		level = new Tree(69, "Teacher Development Series for Secondary Schools", "Teacher Development Series for Secondary Schools");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		
		tmp_subjectList = new ArrayList<Object>();
		tmp_subjectList.add(kla);
		tmp_subjectList.add(subjectList);
		klaList.add(tmp_subjectList);
		
		//new KLA -- Mathematics
		kla = new Tree(71, "數學", "Mathematics");
		// Subject 1
		subjectList = new ArrayList<Object>();
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(87, "第一學習階段 (小一至小三)", "第一學習階段 (小一至小三)");
		// Levels
		leveList = new ArrayList<Tree>();
		// From here the levels carry their own English names. English mode then shows Primary 1
		// and so on, while both Chinese modes use the title.
		level = new Tree(99, "小一", "Primary 1");
		leveList.add(level);
		level = new Tree(101, "小二", "Primary 2");
		leveList.add(level);
		level = new Tree(103, "小三", "Primary 3");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 2
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(105, "第二學習階段 (小四至小六)", "第二學習階段 (小四至小六)");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(107, "小四", "Primary 4");
		leveList.add(level);
		level = new Tree(109, "小五", "Primary 5");
		leveList.add(level);
		level = new Tree(111, "小六", "Primary 6");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 3
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(89, "第三學習階段 (中一至中三)", "第三學習階段 (中一至中三)");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(113, "中一", "Secondary 1");
		leveList.add(level);
		level = new Tree(115, "中二", "Secondary 2");
		leveList.add(level);
		level = new Tree(117, "中三", "Secondary 3");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 4
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(91, "第四學習階段 (中四至中六)", "第四學習階段 (中四至中六)");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(119, "中四", "Secondary 4");
		leveList.add(level);
		level = new Tree(121, "中五", "Secondary 5");
		leveList.add(level);
		level = new Tree(331, "中六", "中六");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 5
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(93, "教學資源節目", "Teacher Resource Programmes");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(123, "特備節目", "Special Programmes");
		leveList.add(level);
		level = new Tree(125, "教學資源節目", "Teacher Resource Programmes");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		
		tmp_subjectList = new ArrayList<Object>();
		tmp_subjectList.add(kla);
		tmp_subjectList.add(subjectList);
		klaList.add(tmp_subjectList);
		
		//new KLA -- General Studies
		kla = new Tree(73, "常識科", "General Studies");
		// Subject 1
		subjectList = new ArrayList<Object>();
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(95, "第一學習階段 (小一至小三)", "第一學習階段 (小一至小三)");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(127, "小一", "小一");
		leveList.add(level);
		level = new Tree(129, "小二", "小二");
		leveList.add(level);
		level = new Tree(131, "小三", "小三");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 2
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(97, "第二學習階段 (小四至小六)", "第二學習階段 (小四至小六)");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(133, "小四", "小四");
		leveList.add(level);
		level = new Tree(135, "小五", "小五");
		leveList.add(level);
		level = new Tree(137, "小六", "小六");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 3
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(139, "特備節目", "特備節目");
		// Levels
		leveList = new ArrayList<Tree>();
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		
		tmp_subjectList = new ArrayList<Object>();
		tmp_subjectList.add(kla);
		tmp_subjectList.add(subjectList);
		klaList.add(tmp_subjectList);
		
		//new KLA -- PSHE
		kla = new Tree(77, "人文教育", "PSHE");
		// Subject 1
		subjectList = new ArrayList<Object>();
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(147, "(一)", "(一)");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(151, "大地中華系列", "大地中華系列");
		leveList.add(level);
		level = new Tree(153, "經濟教育系列", "經濟教育系列");
		leveList.add(level);
		level = new Tree(155, "認識基本法系列", "認識基本法系列");
		leveList.add(level);
		level = new Tree(157, "地理教育系列", "地理教育系列");
		leveList.add(level);
		level = new Tree(159, "共通能力系列", "共通能力系列");
		leveList.add(level);
		level = new Tree(161, "至愛吾家系列", "至愛吾家系列");
		leveList.add(level);
		level = new Tree(163, "品德教育系列", "品德教育系列");
		leveList.add(level);
		level = new Tree(165, "資訊科技教育系列", "資訊科技教育系列");
		leveList.add(level);
		level = new Tree(167, "思考技能系列", "思考技能系列");
		leveList.add(level);
		level = new Tree(169, "性教育主題系列", "性教育主題系列");
		leveList.add(level);
		level = new Tree(171, "職業輔導系列", "職業輔導系列");
		leveList.add(level);
		level = new Tree(328, "生活與社會", "生活與社會");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 2
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(177, "(二)", "(二)");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(179, "特備節目", "特備節目");
		leveList.add(level);
		level = new Tree(181, "教師資源節目", "教師資源節目");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		
		tmp_subjectList = new ArrayList<Object>();
		tmp_subjectList.add(kla);
		tmp_subjectList.add(subjectList);
		klaList.add(tmp_subjectList);
		
		//new KLA -- Science
		kla = new Tree(79, "科學科", "科學科");
		// Subject 1
		subjectList = new ArrayList<Object>();
		tmp_subjectList = new ArrayList<Object>();
		// In this KLA the second tier holds school forms and the third holds series, the reverse
		// of the stage-then-form layout in KLAs such as Mathematics. The code treats every tier
		// alike, so only the displayed text differs.
		subject = new Tree(189, "中一", "Secondary 1");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(191, "初中科學科", "Junior Secondary Science");
		leveList.add(level);
		level = new Tree(193, "性教育主題系列", "Sex Education Thematic Series");
		leveList.add(level);
		level = new Tree(195, "環境教育系列", "Environmental Education Series");
		leveList.add(level);
		level = new Tree(197, "「科學-技術-社會」主題系列", "Science-Technology-Society Thematic Series");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 2
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(199, "中二", "Secondary 2");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(201, "環境教育系列", "Environmental Education Series");
		leveList.add(level);
		level = new Tree(203, "「科學-技術-社會」主題系列", "Science-Technology-Society Thematic Series");
		leveList.add(level);
		// Display order is the order of the add calls, not id order, so id 208 is listed before
		// 207 here.
		level = new Tree(208, "初中科學科", "Junior Secondary Science");
		leveList.add(level);
		level = new Tree(207, "健康教育系列", "Health Education Series");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 3
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(209, "中三", "Secondary 3");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(211, "初中科學科", "Junior Secondary Science");
		leveList.add(level);
		level = new Tree(213, "健康教育系列", "Health Education Series");
		leveList.add(level);
		level = new Tree(215, "「科學-技術-社會」主題系列", "Science-Technology-Society Thematic Series");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 4
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(217, "中四至中六", "中四至中六");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(219, "高中科學專題節目", "Senior Science Topics Programmes");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 5
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(221, "中一至中六特備節目", "中一至中六特備節目");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(223, "特備節目", "Special Programmes");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 6
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(225, "教學資源節目", "Teacher Resource Programmes");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(227, "中國科學技術史系列", "History of Science and Technology in China&apos; Series");
		leveList.add(level);
		level = new Tree(229, "理科教學系列", "Teaching Science Subjects&apos; Series");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		
		tmp_subjectList = new ArrayList<Object>();
		tmp_subjectList.add(kla);
		tmp_subjectList.add(subjectList);
		klaList.add(tmp_subjectList);
		
		//new KLA -- Putonghua
		kla = new Tree(81, "普通話", "Putonghua");
		// Subject 1
		subjectList = new ArrayList<Object>();
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(235, "第一學習階段 (小一至小三)", "第一學習階段 (小一至小三)");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(237, "小一", "小一");
		leveList.add(level);
		level = new Tree(239, "小二", "小二");
		leveList.add(level);
		level = new Tree(241, "小三", "小三");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 2
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(243, "第二學習階段 (小四至小六)", "第二學習階段 (小四至小六)");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(245, "小四", "小四");
		leveList.add(level);
		level = new Tree(247, "小五", "小五");
		leveList.add(level);
		level = new Tree(249, "小六", "小六");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 3
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(251, "第三學習階段 (中一至中三)", "第三學習階段 (中一至中三)");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(253, "中一", "中一");
		leveList.add(level);
		level = new Tree(255, "中二", "中二");
		leveList.add(level);
		level = new Tree(257, "中三", "中三");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 4
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(259, "第四學習階段 (中四至中六)", "第四學習階段 (中四至中六)");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(261, "中四", "中四");
		leveList.add(level);
		level = new Tree(263, "中五", "中五");
		leveList.add(level);
		level = new Tree(333, "中六", "中六");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 5
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(265, "教學資源節目", "教學資源節目");
		// Levels
		leveList = new ArrayList<Tree>();
		level = new Tree(273, "校園推普活動", "校園推普活動");
		leveList.add(level);
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		
		tmp_subjectList = new ArrayList<Object>();
		tmp_subjectList.add(kla);
		tmp_subjectList.add(subjectList);
		klaList.add(tmp_subjectList);
		
		//new KLA -- Special
		kla = new Tree(75, "特備節目", "特備節目");
		// Subject 1
		subjectList = new ArrayList<Object>();
		tmp_subjectList = new ArrayList<Object>();
		// This KLA and the two after it give every subject an empty level list, so for them a
		// selection ends at the subject tier.
		subject = new Tree(275, "學前教育", "Pre-primary Series");
		// Levels
		leveList = new ArrayList<Tree>();
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 2
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(277, "中國音樂系列", "中國音樂系列");
		// Levels
		leveList = new ArrayList<Tree>();
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 3
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(279, "資訊科技教育系列", "資訊科技教育系列");
		// Levels
		leveList = new ArrayList<Tree>();
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 4
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(281, "特殊教育", "特殊教育");
		// Levels
		leveList = new ArrayList<Tree>();
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 5
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(283, "人文學科", "人文學科");
		// Levels
		leveList = new ArrayList<Tree>();
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 6
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(285, "數學科", "數學科");
		// Levels
		leveList = new ArrayList<Tree>();
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 7
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(287, "科學科", "科學科");
		// Levels
		leveList = new ArrayList<Tree>();
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 8
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(289, "體育", "體育");
		// Levels
		leveList = new ArrayList<Tree>();
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 9
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(291, "藝術教育", "藝術教育");
		// Levels
		leveList = new ArrayList<Tree>();
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 10
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(295, "中國語文", "中國語文");
		// Levels
		leveList = new ArrayList<Tree>();
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 11
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(297, "專題研習", "專題研習");
		// Levels
		leveList = new ArrayList<Tree>();
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 12
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(299, "家長教育", "家長教育");
		// Levels
		leveList = new ArrayList<Tree>();
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		
		tmp_subjectList = new ArrayList<Object>();
		tmp_subjectList.add(kla);
		tmp_subjectList.add(subjectList);
		klaList.add(tmp_subjectList);
		
		//new KLA -- Resources
		kla = new Tree(83, "教師資源節目", "Teaching Resources");
		// Subject 1
		subjectList = new ArrayList<Object>();
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(303, "中國科學技術史系列", "中國科學技術史系列");
		// Levels
		leveList = new ArrayList<Tree>();
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 2
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(311, "理科教學系列", "理科教學系列");
		// Levels
		leveList = new ArrayList<Tree>();
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 3
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(317, "法庭內外", "法庭內外");
		// Levels
		leveList = new ArrayList<Tree>();
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 4
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(319, "高中學制改革", "高中學制改革");
		// Levels
		leveList = new ArrayList<Tree>();
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 5
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(321, "生命教育系列", "生命教育系列");
		// Levels
		leveList = new ArrayList<Tree>();
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		// Subject 6
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(323, "教師專業發展系列", "教師專業發展系列");
		// Levels
		leveList = new ArrayList<Tree>();
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		
		tmp_subjectList = new ArrayList<Object>();
		tmp_subjectList.add(kla);
		tmp_subjectList.add(subjectList);
		klaList.add(tmp_subjectList);
		
		//new KLA -- Magazine
		kla = new Tree(85, "教訊", "Education Magazine");
		// Subject 1
		subjectList = new ArrayList<Object>();
		tmp_subjectList = new ArrayList<Object>();
		subject = new Tree(325, "教訊", "Education Magazine");
		// Levels
		leveList = new ArrayList<Tree>();
		tmp_subjectList.add(subject);
		tmp_subjectList.add(leveList);
		subjectList.add(tmp_subjectList);
		
		tmp_subjectList = new ArrayList<Object>();
		tmp_subjectList.add(kla);
		tmp_subjectList.add(subjectList);
		klaList.add(tmp_subjectList);
		
	}
	
	/**
	 * Builds the picker list for the top tier: the placeholder, then one name per KLA in stored
	 * order. The result has klaList.size() + 1 entries, 11 for the ten KLAs above. It reads no
	 * selection state and changes none.
	 */
	public ArrayList<String> getKLAList() {
		// The list is raw-typed, so add accepts any object; only strings are put in, which matches
		// the declared return type.
		ArrayList list = new ArrayList<String>();
		
		// The placeholder occupies position 0. That is why the other methods subtract 1 from a
		// position and treat 0 as no choice.
		list.add(Language.getString(R.string.search_kla_placehoder));
		
		for (int i = 0; i < klaList.size(); i++) {
			ArrayList<Object> tmpList = new ArrayList<Object>();
			tmpList = (ArrayList<Object>) klaList.get(i);
			Tree kla = (Tree)tmpList.get(0);
			
			// The language is read again for every entry, so the names follow whichever language
			// is current when the method is called.
			if (Language.getLang()==Global.LANG_ZHT) {
				list.add(kla.title);
			} else
			if (Language.getLang()==Global.LANG_ZHS) {
				list.add(Language.big5ToGb(kla.title));
			} else {
				list.add(kla.etitle);
			}
		}
		
		return list;
	}
	
	/**
	 * Records the KLA at picker position pos and returns the placeholder plus that KLA's subject
	 * names. Example: pos 3 reads klaList.get(2), the Mathematics entry, and returns the
	 * placeholder plus five subject names. A pos of 0 or below, negatives included, takes the else
	 * branch. A pos above the KLA count throws IndexOutOfBoundsException from ArrayList.get.
	 */
	public ArrayList<String> getSubjectList(int pos) {
		ArrayList list = new ArrayList<String>();
		
		list.add(Language.getString(R.string.search_subject_placehoder));
		
		if (pos > 0) {
			ArrayList<Object> tmpList = new ArrayList<Object>();
			tmpList = (ArrayList<Object>) klaList.get(pos-1);
			klaSel = (Tree)tmpList.get(0);
			// Keeping this list is what lets a later getLevelList turn its own position into a
			// subject.
			subjectListSel = (ArrayList)tmpList.get(1);
			
			for (int i = 0; i < subjectListSel.size(); i++) {
				ArrayList<Object> tmpSubjectList = new ArrayList<Object>();
				tmpSubjectList = (ArrayList<Object>) subjectListSel.get(i);
				Tree subject = (Tree)tmpSubjectList.get(0);
				
				if (Language.getLang()==Global.LANG_ZHT) {
					list.add(subject.title);
				} else
				if (Language.getLang()==Global.LANG_ZHS) {
					list.add(Language.big5ToGb(subject.title));
				} else {
					list.add(subject.etitle);
				}
			}
		} else {
			// Only the KLA tier is reset here. subjectSel, levelListSel and levelSel keep their
			// values until getLevelList or setLevel is called with 0.
			klaSel = null;
			subjectListSel = null;
		}
		
		return list;
	}
	
	/**
	 * Records the subject at position pos within the list stored by the last getSubjectList call,
	 * and returns the placeholder plus that subject's level names. Example after choosing
	 * Mathematics: pos 4 reads subjectListSel.get(3), the subject with id 91, and yields the
	 * placeholder plus three level names. If no KLA is chosen, subjectListSel is null and a
	 * positive pos throws NullPointerException.
	 */
	public ArrayList<String> getLevelList(int pos) {
		ArrayList list = new ArrayList<String>();
		
		list.add(Language.getString(R.string.search_level_placehoder));
		
		if (pos > 0) {
			ArrayList<Object> tmpList = new ArrayList<Object>();
			tmpList = (ArrayList<Object>) subjectListSel.get(pos-1);
			subjectSel = (Tree)tmpList.get(0);
			// These unchecked casts hold only because the constructor stored an ArrayList<Tree> at
			// index 1 of every subject pair.
			levelListSel = (ArrayList)tmpList.get(1);
			
			for (int i = 0; i < levelListSel.size(); i++) {
				// The level list holds Tree objects directly, so no pair unpacking is needed here,
				// unlike the two upper tiers.
				Tree subject = levelListSel.get(i);
				
				if (Language.getLang()==Global.LANG_ZHT) {
					list.add(subject.title);
				} else
				if (Language.getLang()==Global.LANG_ZHS) {
					list.add(Language.big5ToGb(subject.title));
				} else {
					list.add(subject.etitle);
				}
			}
		} else {
			// Only the subject tier is cleared; levelSel keeps its value until setLevel is called.
			subjectSel = null;
			levelListSel = null;
		}
		
		return list;
	}
	
	/**
	 * Records the level at position pos from the list stored by the last getLevelList call, with 0
	 * or below meaning none. For a subject whose level list is empty, any positive pos throws
	 * IndexOutOfBoundsException. Before any subject is chosen, levelListSel is null and a positive
	 * pos throws NullPointerException.
	 */
	public void setLevel(int pos) {
		if (pos > 0) {
			levelSel = levelListSel.get(pos-1);
		} else {
			levelSel = null;
		}
	}
	
	/**
	 * Returns the stored pick, or null when nothing was picked at this tier or the tier was reset.
	 * The value is not recomputed, so it reflects the last call that set it.
	 */
	public Tree getKla() {
		return klaSel;
	}
	
	/**
	 * Set only by getLevelList, so it can still hold a subject from an earlier KLA after
	 * getSubjectList(0).
	 */
	public Tree getSubject() {
		return subjectSel;
	}
	
	/**
	 * Set only by setLevel; getLevelList does not change it, even when it switches to another
	 * subject.
	 */
	public Tree getLevel() {
		return levelSel;
	}

}
