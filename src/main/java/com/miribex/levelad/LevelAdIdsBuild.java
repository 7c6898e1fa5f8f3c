/*
 * Holds one ad placement's configuration: its name, a declared group count, and an ordered list of
 * TestGroupInfo groups, each carrying a weight and its ordered IdsInfo level entries. The static
 * factory hands construction to LevelTestGroupUtils, which fills the groups through
 * addTestGroupInfo and sets the count with setTestGroupCount. getIdlist then draws one group at
 * random, weighted by group rate, and returns that group's entries. The count must not exceed the
 * number of added groups, because getIdlist indexes the list by position up to the count.
 */
package com.miribex.levelad;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LevelAdIdsBuild {

	
	/**
	 * Always returns a build; when no usable configuration exists, the build has zero groups and
	 * getIdlist returns null.
	 */
	public static LevelAdIdsBuild creatLevelAdisBuild(Context context, String entryname) {
		return LevelTestGroupUtils.getPartAdLevelBuild(context, entryname);
	}
	
	/**
	 * 广告ID列表
	 * 一个有多条，id+ level+ testGroup + adtype;
	 */
	public static class IdsInfo {
		private String id;
		private int level;
		private int testGroup;
		private boolean isBottomfill; //是否允许用bottomfill的广告来填充
		/**
		 * The parser fills this from the first comma-separated field of a level string; the
		 * constructors leave it null.
		 */
		private String adtype;
		
		
		/**
		 * Leaves isBottomfill false and adtype null until their setters are called.
		 */
		public IdsInfo( String id, int level, int testGroup) {
			super();
			this.id = id;
			this.level = level;
			this.testGroup = testGroup;
		}
		public IdsInfo( String id, int level, int testGroup, boolean isBottomfill) {
			super();
			this.id = id;
			this.level = level;
			this.testGroup = testGroup;
			this.isBottomfill = isBottomfill;
		}
		public IdsInfo() {
			super();
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public int getLevel() {
			return level;
		}
		public void setLevel(int level) {
			this.level = level;
		}
		public int getTestGroup() {
			return testGroup;
		}
		public void setTestGroup(int testGroup) {
			this.testGroup = testGroup;
		}
		public boolean isBottomfill() {
			return isBottomfill;
		}
		public void setBottomfill(boolean isBottomfill) {
			this.isBottomfill = isBottomfill;
		}
		public String getAdtype() {
			return adtype;
		}
		public void setAdtype(String adtype) {
			this.adtype = adtype;
		}
		
	}

	
	 
	/**
	 * TestgroupInfo
	 *  一组有多个，一个广告的id结构
	 */
	public static class TestGroupInfo{
			
		private int groupIndex;//第几层
		private int groupRate;//这一层的概率
		private boolean isBottomfill; //是否允许用bottomfill的广告来填充
		/**
		 * Recorded from the config but not read by getIdlist, which returns the whole idsInfos
		 * list.
		 */
		private int levelCount;
		/**
		 * Returned as-is by getIdsInfos and getIdlist, so a caller that modifies the result
		 * changes this group's stored entries.
		 */
		private List<LevelAdIdsBuild.IdsInfo> idsInfos = new ArrayList<LevelAdIdsBuild.IdsInfo>();
		
		public boolean isBottomfill() {
			return isBottomfill;
		}
		public void setBottomfill(boolean isBottomfill) {
			this.isBottomfill = isBottomfill;
		}
		public int getLevelCount() {
			return levelCount;
		}
		public void setLevelCount(int levelCount) {
			this.levelCount = levelCount;
		}
		public List<LevelAdIdsBuild.IdsInfo> getIdsInfos() {
			return idsInfos;
		}
		public void addidsinfo(LevelAdIdsBuild.IdsInfo idsInfo) {
			this.idsInfos.add(idsInfo);
		}
		
		public int getGroupIndex() {
			return groupIndex;
		}
		public void setGroupIndex(int groupIndex) {
			this.groupIndex = groupIndex;
		}
		public int getGroupRate() {
			return groupRate;
		}
		public void setGroupRate(int groupRate) {
			this.groupRate = groupRate;
		}
	}
	
	
	/**
	 * Order matters: position i here is the group whose rate forms the i-th cumulative bound in
	 * getIdlist.
	 */
	private List<TestGroupInfo> testGroupInfos = new ArrayList<TestGroupInfo>();
	/**
	 * testCountGroup表示分多少组，每一组都有一个概率。如：15,25,20,18,22,进行分组
	 * testGroupInfos,存放一组一组的广告ID情况
	 * partAdName,广告名，标识一个广点，如“main_open”
	 */
	private String partAdName;
	/**
	 * Drives the loop in getIdlist, so it must be at most testGroupInfos.size() or get(i) throws
	 * IndexOutOfBoundsException.
	 */
	private int testGroupCount;

    public LevelAdIdsBuild(String partAdName) {
        this.partAdName = partAdName;
    }

	public String getPartAdName() {
		return partAdName;
	}

	public int getTestGroupCount() {
		return testGroupCount;
	}


	public void setTestGroupCount(int testCountGroup) {
		this.testGroupCount = testCountGroup;
	}


	public void addTestGroupInfo(TestGroupInfo testGroupInfo) {
		this.testGroupInfos.add(testGroupInfo);
	}

	/**
	 * 根据分组几率，随机获得一组广告id配置，用于多层填充广告
	 * 总概率不大于0时返回null
	 */
	public List<IdsInfo> getIdlist() {
		List<IdsInfo> destIds = null;

		int testCountGroup = getTestGroupCount();

		//计算分组总概率
		List<Integer> listRate = new ArrayList<Integer>();
		int fullCount = 0;
		// Builds running totals, so rates 15, 25 and 20 give bounds 15, 40 and 60 and a total of
		// 60.
		for (int i = 0; i < testCountGroup; i++) {
            fullCount += testGroupInfos.get(i).getGroupRate();
			listRate.add(fullCount);
		}

		// Covers both zero groups and groups whose rates sum to zero or less, since nextInt would
		// throw for a non-positive bound.
		if (fullCount <= 0){
			return destIds;
		}

		//按概率得到随机分组组号
		int testGroup = new Random().nextInt(fullCount);
		for(int i=0; i<listRate.size(); i++){
			int minRate = listRate.get(i);
			// Picks the first group whose bound is strictly above the draw: with bounds 15, 40 and
			// 60, draws 0 to 14 pick the first group and 15 to 39 the second. A group with rate 0
			// has the same bound as the group before it, so it is never picked.
			if(testGroup < minRate){
				destIds = testGroupInfos.get(i).getIdsInfos();
				break;
			}
		}
		return destIds;
	}
	

}
