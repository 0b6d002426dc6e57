/*
 * Packs a content type code and an object id into one immutable GlobalId and converts it between
 * three forms: the pair itself, a "prefix_id" string, and a single long for storage. The static
 * from* factories and the private two-argument constructor build the pair. fromString parses the
 * string form, and toString writes it back with the same prefix for each type. toLong and the
 * public GlobalId(long) constructor encode and decode the long as type * OBJECT_MASK + id, using
 * the two static masks shared by all instances. For a type to round-trip through every form, it
 * needs a constant, a factory, a fromString branch and a toString case.
 */
package com.evvotec.xce.globalid;

/**
 * 
 * 全局ID生成器<br>
 * <br>
 * 全局ID的可能来源<br>
 * 1. 调用GlobalId.{From}生成<br>
 * 2. GlobalId.toString() (primary使用) <br>
 * 3. GlobalId.fromString(...) (client使用) <br>
 * 4. new GlobalId(long) 由存储的long值还原 <br>
 */
public final class GlobalId {
	/**
	 * Type codes are multiplied into the stored long by toLong and recovered by GlobalId(long), so
	 * a code must not be renumbered or reused once longs carrying it are stored. Codes run from 0
	 * to 68 with no gaps, and each one except TYPE_PROFILE has a matching prefix in both
	 * fromString and toString.
	 */
	private static final int TYPE_PROFILE = 0;
	private static final int TYPE_BLOG = 1;
	private static final int TYPE_PHOTO = 2;
	private static final int TYPE_ALBUM = 3;
	private static final int TYPE_SHARE = 4;
	private static final int TYPE_STATUS = 5;
	private static final int TYPE_EDM = 6;
	private static final int TYPE_LOVE = 7;
	private static final int TYPE_CONNECT = 8;
	private static final int TYPE_ADS = 9;
	private static final int TYPE_GAME = 10;
	private static final int TYPE_MINISITE = 11;
	private static final int TYPE_PAGE = 12;
	private static final int TYPE_VIDEO = 13;
	private static final int TYPE_APP = 14;
	private static final int TYPE_BLOG_COMMENT = 15;
	private static final int TYPE_PHOTO_COMMENT = 16;
	private static final int TYPE_ALBUM_COMMENT = 17;
	private static final int TYPE_SHARE_COMMENT = 18;
	private static final int TYPE_STATUS_COMMENT = 19;
	private static final int TYPE_APPRECIATION = 20;
	private static final int TYPE_CLIENT = 21;
	private static final int TYPE_REPLY = 22;
	private static final int TYPE_SCHOOL = 23;
	private static final int TYPE_PAGE_DOING = 24;
	private static final int TYPE_PAGE_DOING_COMMENT = 25;
	private static final int TYPE_PAGE_PHOTO = 26;
	private static final int TYPE_PAGE_PHOTO_COMMENT = 27;
	private static final int TYPE_PAGE_NOTE = 28;
	private static final int TYPE_PAGE_NOTE_COMMENT = 29;
	private static final int TYPE_PAGE_SHARE = 30;
	private static final int TYPE_PAGE_SHARE_COMMENT = 31;
	private static final int TYPE_PAGE_ALBUM = 32;
	private static final int TYPE_PAGE_ALBUM_COMMENT = 33;
	private static final int TYPE_PAGE_GOSSIP = 34;
	private static final int TYPE_PAGE_GOSSIP_COMMENT = 35;
	private static final int TYPE_SOCIAL_WIKI = 36;
	private static final int TYPE_SOCIAL_WIKI_DOING = 37;
	private static final int TYPE_SOCIAL_WIKI_DONE = 38;
	private static final int TYPE_SOCIAL_WIKI_WILL_DO = 39;
	private static final int TYPE_MINI = 40;
	private static final int TYPE_VIDEO_COMMENT = 41;
	private static final int TYPE_ZUJI = 42;
	private static final int TYPE_ZUJI_PHOTO = 43;
	private static final int TYPE_ZUJI_VISIT = 44;
	private static final int TYPE_ZUJI_SHARED = 45;
	private static final int TYPE_ZUJI_PLAN_TO_DO = 46;
	private static final int TYPE_ZHAN_TXT = 47;
	private static final int TYPE_ZHAN_PIC = 48;
	private static final int TYPE_ZHAN_VID = 49;
	private static final int TYPE_ZHAN_LINK = 50;
	private static final int TYPE_PROFILE_COVER = 51;
	private static final int TYPE_WIKI_COMMENT = 52;
	private static final int TYPE_FILM_LIST = 53;
	private static final int TYPE_HUATI = 54;
	private static final int TYPE_PRODUCT = 55;
	private static final int TYPE_CHECKIN = 56;
	private static final int TYPE_BUSINESS_AREA = 57;
	private static final int TYPE_HOT_CITY = 58;
	private static final int TYPE_REGISTER = 59;
	private static final int TYPE_WANTGO = 60;
	private static final int TYPE_MOBILE_REMARK = 61;
	private static final int TYPE_LBS_STATUS = 62;
	private static final int TYPE_LBS_PHOTO = 63;
	private static final int TYPE_LBS_MULTI_PHOTO = 64;
	private static final int TYPE_LBS_ALBUM = 65;
	private static final int TYPE_SHORT_VIDEO = 66;
	private static final int TYPE_CAMPUS_POSTS = 67;
	private static final int TYPE_CAMPUS_PHOTO = 68;

	/**
	 * Holds one of the TYPE_ constants when built by a factory or by fromString, but
	 * GlobalId(long) sets whatever int the division yields, and toString turns any code without a
	 * case into an empty string.
	 */
	private final int _type;
	/**
	 * The object id within its type; toLong keeps only _id % OBJECT_MASK, so ids from 0 up to
	 * 7999999999999 come back unchanged after a trip through a stored long.
	 */
	private final long _id;
	/**
	 * Caps the type factor in toLong at 999999; the largest product, 999999 * 8000000000000, plus
	 * an id below 8000000000000 stays under 8e18, which is below Long.MAX_VALUE, so toLong cannot
	 * overflow for non-negative fields.
	 */
	private static long TYPE_MASK = 1000000;
	/**
	 * Splits the stored long: the quotient is the type and the remainder is the id, so the same
	 * value must be used when writing and reading, or every long written earlier would decode to a
	 * different pair.
	 */
	private static long OBJECT_MASK = 8000000000000L;

	/**
	 * No range check happens here or in the factories; on the string path, fromString's
	 * negative-id test is the only validation before this constructor runs.
	 */
	private GlobalId(int type, long id) {
		this._type = type;
		this._id = id;
	}

	/**
	 * 根据用户id产生GlobalId
	 */
	public static GlobalId fromProfile(int id) {
		// Profile is type 0, so toLong returns the plain user id (id 42 stores as 42), while
		// toString has no case for it and returns an empty string, which fromString turns into
		// null.
		return new GlobalId(TYPE_PROFILE, id);
	}
	
	/**
	 * The int overload widens id to long and builds the same type and id as fromBlog(long);
	 * callers passing an int reach this one and get a deprecation warning, but the result is the
	 * same.
	 */
	@Deprecated
	public static GlobalId fromBlog(int id) {
		return new GlobalId(TYPE_BLOG, id);
	}

	/**
	 * 根据日志id产生GlobalId
	 */
	public static GlobalId fromBlog(long id) {
		// Ids of OBJECT_MASK or more are accepted here, but toLong keeps only the remainder, so an
		// id of 8000000000005 stores its id part as 5.
		return new GlobalId(TYPE_BLOG, id);
	}

	@Deprecated
	public static GlobalId fromPhoto(int id) {
		return new GlobalId(TYPE_PHOTO, id);
	}

	/**
	 * 根据相片id产生GlobalId
	 */
	public static GlobalId fromPhoto(long id) {
		return new GlobalId(TYPE_PHOTO, id);
	}
	
	@Deprecated
	public static GlobalId fromAlbum(int id) {
		return new GlobalId(TYPE_ALBUM, id);
	}

	/**
	 * 根据相册id产生GlobalId
	 */
	public static GlobalId fromAlbum(long id) {
		return new GlobalId(TYPE_ALBUM, id);
	}

	/**
	 * 根据分享id产生GlobalId
	 */
	public static GlobalId fromShare(int id) {
		// As with every int/long pair in this class, the int version widens to long, so
		// fromShare(7) and fromShare(7L) give equal type and id.
		return new GlobalId(TYPE_SHARE, id);
	}

	/**
	 * 根据分享id产生GlobalId
	 */
	public static GlobalId fromShare(long id) {
		return new GlobalId(TYPE_SHARE, id);
	}

	/**
	 * 根据状态id产生GlobalId
	 */
	public static GlobalId fromStatus(int id) {
		return new GlobalId(TYPE_STATUS, id);
	}
	
	/**
	 * 根据状态id产生GlobalId
	 */
	public static GlobalId fromStatus(long id) {
		return new GlobalId(TYPE_STATUS, id);
	}

	// EDM
	public static GlobalId fromEdm(int id) {
		return new GlobalId(TYPE_EDM, id);
	}

	public static GlobalId fromEdm(long id) {
		return new GlobalId(TYPE_EDM, id);
	}

	/**
	 * 根据同心圆id产生GlobalId
	 */
	public static GlobalId fromLove(int id) {
		return new GlobalId(TYPE_LOVE, id);
	}
	
	/**
	 * 根据同心圆id产生GlobalId
	 */
	public static GlobalId fromLove(long id) {
		return new GlobalId(TYPE_LOVE, id);
	}
	
	/**
	 * 根据网聚id产生GlobalId
	 */
	public static GlobalId fromConnect(int id) {
		return new GlobalId(TYPE_CONNECT, id);
	}
	
	/**
	 * 根据网聚id产生GlobalId
	 */
	public static GlobalId fromConnect(long id) {
		return new GlobalId(TYPE_CONNECT, id);
	}

	/**
	 * Ads use type 9, so toLong(fromAds(100)) is 9 * 8000000000000 + 100 = 72000000000100.
	 */
	public static GlobalId fromAds(int id) {
		return new GlobalId(TYPE_ADS, id);
	}
	
	public static GlobalId fromAds(long id) {
		return new GlobalId(TYPE_ADS, id);
	}

	/**
	 * 根据状态评论id产生GlobalId
	 */
	public static GlobalId fromStatusComment(long id) {
		// Status comments have only a long factory; fromString accepts statuscomment_<id> for the
		// same type.
		return new GlobalId(TYPE_STATUS_COMMENT, id);
	}

	/**
	 * 根据游戏id产生GlobalId
	 */
	public static GlobalId fromGame(int id) {
		return new GlobalId(TYPE_GAME, id);
	}
	
	/**
	 * 根据游戏id产生GlobalId
	 */
	public static GlobalId fromGame(long id) {
		return new GlobalId(TYPE_GAME, id);
	}
	
	
	/**
	 * 根据minisite id产生GlobalId
	 */
	public static GlobalId fromMiniSite(int id) {
		return new GlobalId(TYPE_MINISITE, id);
	}
	
	/**
	 * 根据minisite id产生GlobalId
	 */
	public static GlobalId fromMiniSite(long id) {
		return new GlobalId(TYPE_MINISITE, id);
	}
	
	/**
	 * 根据page id产生GlobalId
	 */
	public static GlobalId fromPage(int id) {
		return new GlobalId(TYPE_PAGE, id);
	}
	
	/**
	 * 根据page id产生GlobalId
	 */
	public static GlobalId fromPage(long id) {
		return new GlobalId(TYPE_PAGE, id);
	}
	
	@Deprecated
	public static GlobalId fromVideo(int id) {
		return new GlobalId(TYPE_VIDEO, id);
	}
	
	/**
	 * 根据video id产生GlobalId
	 */
	public static GlobalId fromVideo(long id) {
		// Type 13 is kept apart from video comments (41) and short videos (66), and each of them
		// has its own prefix in toString and fromString.
		return new GlobalId(TYPE_VIDEO, id);
	}
	
	/**
	 * 根据app id产生GlobalId
	 */
	public static GlobalId fromApp(int id) {
		return new GlobalId(TYPE_APP, id);
	}
	
	/**
	 * 根据app id产生GlobalId
	 */
	public static GlobalId fromApp(long id) {
		return new GlobalId(TYPE_APP, id);
	}
	
	/**
	 * 根据日志评论id产生GlobalId
	 */
	public static GlobalId fromBlogComment(int id) {
		return new GlobalId(TYPE_BLOG_COMMENT, id);
	}
	
	/**
	 * 根据日志评论id产生GlobalId
	 */
	public static GlobalId fromBlogComment(long id) {
		return new GlobalId(TYPE_BLOG_COMMENT, id);
	}
	
	/**
	 * 根据照片评论id产生GlobalId
	 */
	public static GlobalId fromPhotoComment(int id) {
		return new GlobalId(TYPE_PHOTO_COMMENT, id);
	}
	
	/**
	 * 根据照片评论id产生GlobalId
	 */
	public static GlobalId fromPhotoComment(long id) {
		return new GlobalId(TYPE_PHOTO_COMMENT, id);
	}
	
	/**
	 * 根据相册评论id产生GlobalId
	 */
	public static GlobalId fromAlbumComment(int id) {
		return new GlobalId(TYPE_ALBUM_COMMENT, id);
	}
	
	/**
	 * 根据相册评论id产生GlobalId
	 */
	public static GlobalId fromAlbumComment(long id) {
		return new GlobalId(TYPE_ALBUM_COMMENT, id);
	}
	
	/**
	 * 根据分享评论id产生GlobalId
	 */
	public static GlobalId fromShareComment(int id) {
		return new GlobalId(TYPE_SHARE_COMMENT, id);
	}
	
	/**
	 * 根据分享评论id产生GlobalId
	 */
	public static GlobalId fromShareComment(long id) {
		return new GlobalId(TYPE_SHARE_COMMENT, id);
	}

	/**
	 * 根据appreciation id产生GlobalId
	 */
	public static GlobalId fromAppreciation(long id) {
		return new GlobalId(TYPE_APPRECIATION, id);
	}
	
	/**
	 * The int overload widens to long and gives the same type and id as fromClient(long).
	 */
	public static GlobalId fromClient(int id) {
		return new GlobalId(TYPE_CLIENT, id);
	}
	
	/**
	 * 根据客户端来源id产生GlobalId
	 */
	public static GlobalId fromClient(long id) {
		return new GlobalId(TYPE_CLIENT, id);
	}
	
	public static GlobalId fromReply(int id) {
		return new GlobalId(TYPE_REPLY, id);
	}
	
	/**
	 * 根据回复id产生GlobalId
	 */
	public static GlobalId fromReply(long id) {
		return new GlobalId(TYPE_REPLY, id);
	}
	
	public static GlobalId fromSchool(int id) {
		return new GlobalId(TYPE_SCHOOL, id);
	}
	
	/**
	 * 根据学校id产生GlobalId
	 */
	public static GlobalId fromSchool(long id) {
		return new GlobalId(TYPE_SCHOOL, id);
	}
	
	/**
	 * 根据page状态id产生GlobalId
	 */
	public static GlobalId fromPageDoing(long id) {
		// The page types 24 to 35 come in content/comment pairs whose codes differ by one, for
		// example pagedoing 24 and pagedoingcomment 25, and each has only a long factory.
		return new GlobalId(TYPE_PAGE_DOING, id);
	}
	
	public static GlobalId fromPageDoingComment(long id) {
		return new GlobalId(TYPE_PAGE_DOING_COMMENT, id);
	}
	
	public static GlobalId fromPagePhoto(long id) {
		return new GlobalId(TYPE_PAGE_PHOTO, id);
	}
	
	public static GlobalId fromPagePhotoComment(long id) {
		return new GlobalId(TYPE_PAGE_PHOTO_COMMENT, id);
	}

	public static GlobalId fromPageNote(long id) {
		return new GlobalId(TYPE_PAGE_NOTE, id);
	}
	
	public static GlobalId fromPageNoteComment(long id) {
		return new GlobalId(TYPE_PAGE_NOTE_COMMENT, id);
	}
	
	public static GlobalId fromPageAlbum(long id) {
		return new GlobalId(TYPE_PAGE_ALBUM, id);
	}
	
	public static GlobalId fromPageAlbumComment(long id) {
		return new GlobalId(TYPE_PAGE_ALBUM_COMMENT, id);
	}

	public static GlobalId fromPageShare(long id) {
		return new GlobalId(TYPE_PAGE_SHARE, id);
	}
	
	public static GlobalId fromPageShareComment(long id) {
		return new GlobalId(TYPE_PAGE_SHARE_COMMENT, id);
	}
	
	public static GlobalId fromPageGossip(long id) {
		return new GlobalId(TYPE_PAGE_GOSSIP, id);
	}
	
	public static GlobalId fromPageGossipComment(long id) {
		return new GlobalId(TYPE_PAGE_GOSSIP_COMMENT, id);
	}
	
	/**
	 * 根据social wiki id产生GlobalId
	 */
	public static GlobalId fromSocialWiki(long id) {
		return new GlobalId(TYPE_SOCIAL_WIKI, id);
	}
	
	/**
	 * 根据social wiki正在做id产生GlobalId
	 */
	public static GlobalId fromSocialWikiDoing(long id) {
		return new GlobalId(TYPE_SOCIAL_WIKI_DOING, id);
	}
	
	/**
	 * 根据social wiki做过id产生GlobalId
	 */
	public static GlobalId fromSocialWikiDone(long id) {
		return new GlobalId(TYPE_SOCIAL_WIKI_DONE, id);
	}
	
	/**
	 * 根据social wiki将要做id产生GlobalId
	 */
	public static GlobalId fromSocialWikiWillDo(long id) {
		return new GlobalId(TYPE_SOCIAL_WIKI_WILL_DO, id);
	}
	
	/**
	 * 根据mini id产生GlobalId
	 */
	public static GlobalId fromMini(long id) {
		return new GlobalId(TYPE_MINI, id);
	}
	
	/**
	 * 根据视频评论id产生GlobalId
	 */
	public static GlobalId fromVideoComment(long id) {
		return new GlobalId(TYPE_VIDEO_COMMENT, id);
	}
	
	/**
	 * 根据足迹id产生GlobalId
	 */
	public static GlobalId fromZuji(long id) {
		return new GlobalId(TYPE_ZUJI, id);
	}
	
	/**
	 * 根据足迹相片id产生GlobalId
	 */
	public static GlobalId fromZujiPhoto(long id) {
		// The zuji sub-types use the short prefixes zphoto, zvisit, zshared and zplantodo in both
		// toString and fromString, so those are the strings clients send, not names built from the
		// method names.
		return new GlobalId(TYPE_ZUJI_PHOTO, id);
	}
	
	/**
	 * 根据足迹去过的地点id产生GlobalId
	 */
	public static GlobalId fromZujiVisit(long id) {
		return new GlobalId(TYPE_ZUJI_VISIT, id);
	}
	
	/**
	 * 根据足迹分享id产生GlobalId
	 */
	public static GlobalId fromZujiShared(long id) {
		return new GlobalId(TYPE_ZUJI_SHARED, id);
	}
	
	/**
	 * 根据足迹计划id产生GlobalId
	 */
	public static GlobalId fromZujiPlanToDo(long id) {
		return new GlobalId(TYPE_ZUJI_PLAN_TO_DO, id);
	}
	
	/**
	 * 根据zhan文字id产生GlobalId
	 */
	public static GlobalId fromZhanTxt(long id) {
		return new GlobalId(TYPE_ZHAN_TXT, id);
	}
	
	/**
	 * 根据zhan图片id产生GlobalId
	 */
	public static GlobalId fromZhanPic(long id) {
		return new GlobalId(TYPE_ZHAN_PIC, id);
	}
	
	/**
	 * 根据zhan视频id产生GlobalId
	 */
	public static GlobalId fromZhanVid(long id) {
		return new GlobalId(TYPE_ZHAN_VID, id);
	}
	
	/**
	 * 根据zhan链接id产生GlobalId
	 */
	public static GlobalId fromZhanLink(long id) {
		return new GlobalId(TYPE_ZHAN_LINK, id);
	}
	
	/**
	 * 根据用户Cover Id产生GlobalId
	 */
	public static GlobalId fromProfileCover(long id) {
		// Profile covers use the prefix pcover in both string methods, not profilecover.
		return new GlobalId(TYPE_PROFILE_COVER, id);
	}
	
	/**
	 * 根据wiki评论id产生GlobalId
	 */
	public static GlobalId fromWikiComment(long id) {
		return new GlobalId(TYPE_WIKI_COMMENT, id);
	}
	
	/**
	 * 根据影视列表id产生GlobalId
	 */
	public static GlobalId fromFilmList(long id) {
		return new GlobalId(TYPE_FILM_LIST, id);
	}
	
	/**
	 * 根据话题id产生GlobalId
	 */
	public static GlobalId fromHuati(long id) {
		return new GlobalId(TYPE_HUATI, id);
	}
	
	/**
	 * 根据商品id产生GlobalId
	 */
	public static GlobalId fromProduct(long id) {
		return new GlobalId(TYPE_PRODUCT, id);
	}
	
	/**
	 * 根据签到id产生GlobalId
	 */
	public static GlobalId fromCheckIn(long id) {
		return new GlobalId(TYPE_CHECKIN, id);
	}
	
	/**
	 * 根据商圈id产生GlobalId
	 */
	public static GlobalId fromBusinessArea(long id) {
		return new GlobalId(TYPE_BUSINESS_AREA, id);
	}
	
	/**
	 * 根据热门城市id产生GlobalId
	 */
	public static GlobalId fromHotCity(long id) {
		return new GlobalId(TYPE_HOT_CITY, id);
	}
	
	/**
	 * 根据注册id产生GlobalId
	 */
	public static GlobalId fromRegister(long id) {
		return new GlobalId(TYPE_REGISTER, id);
	}
	
	/**
	 * 根据想去id产生GlobalId
	 */
	public static GlobalId fromWantGo(long id) {
		return new GlobalId(TYPE_WANTGO, id);
	}
	
	/**
	 * 根据mobile remark id产生GlobalId
	 */
	public static GlobalId fromMobileRemark(long id) {
		return new GlobalId(TYPE_MOBILE_REMARK,id);
	}
	
	/**
	 * 根据lbs状态id产生GlobalId
	 */
	public static GlobalId fromLbsStatus(long id) {
		return new GlobalId(TYPE_LBS_STATUS, id);
	}
	
	/**
	 * 根据lbs照片id产生GlobalId
	 */
	public static GlobalId fromLbsPhoto(long id) {
		return new GlobalId(TYPE_LBS_PHOTO, id);
	}
	
	/**
	 * 根据lbs多张照片id产生GlobalId
	 */
	public static GlobalId fromLbsMultiPhoto(long id) {
		return new GlobalId(TYPE_LBS_MULTI_PHOTO, id);
	}
	
	/**
	 * 根据lbs相册id产生GlobalId
	 */
	public static GlobalId fromLbsAlbum(long id) {
		return new GlobalId(TYPE_LBS_ALBUM, id);
	}
	
	/**
	 * 根据短视频id产生GlobalId
	 */
	public static GlobalId fromShortVideo(long id) {
		return new GlobalId(TYPE_SHORT_VIDEO, id);
	}
	
	/**
	  *根据校园帖子id产生GlobalId
	  */
	public static GlobalId fromCampusPosts(long id){
		return new GlobalId(TYPE_CAMPUS_POSTS,id);
	}
	/**
	 *根据校园相片id产生GlobalId
	 */
	public static GlobalId fromCampusPhoto(long id){
		// Campus posts and campus photos hold the highest codes, 67 and 68, so a new type would
		// take 69 and need matching branches in fromString and toString.
		return new GlobalId(TYPE_CAMPUS_PHOTO,id);
	}

	/**
	 * 字符串转换为GlobalId<br>
	 * <br>
	 * 字符串格式为type_id。例如，<br>
	 * Photo：photo_xxxxxxxxxxxxxx<br>
	 * Blog：blog_xxxxxxxxxxxxxx<br>
	 * Share：share_xxxxxxxxxxxxxx<br>
	 * Status：status_xxxxxxxxxxxxxx<br>
	 * Appreciation：appreciation_xxxxxxxxxxxxxx<br>
	 * 
	 * @param str 全局ID字符串
	 * @return 对应的GlobalId，转化失败返回null
	 */
	public static GlobalId fromString(String str) {
		// Null or empty input returns null before any splitting, so every failure in this method
		// reaches the caller as null.
		if(str == null || str.equals("")){
			return null;
		}
		// No prefix may contain an underscore. "blog_12" gives ["blog", "12"] and "blog_1_2" gives
		// three parts and is rejected. "blog_" gives one part because split drops trailing empty
		// strings. "_12" passes the length check, but its empty prefix matches no branch.
		String[] seg = str.split("_");
		if (seg.length != 2) {
			return null;
		}

		// The initial -1 is never read: either parseLong overwrites it or the catch returns.
		long objectid = -1;
		try {
			// Long.parseLong accepts a leading sign, so "photo_-5" parses and is then stopped by
			// the negative check below; non-digit text or a value past Long.MAX_VALUE throws
			// instead.
			objectid = Long.parseLong(seg[1]);
		} catch (NumberFormatException e) {
			// The parse failure is only printed to standard error and reported as null, not
			// rethrown.
			System.err.println("Wrong format of GlobalId.fromString " + str);
			return null;
		}
		// Zero passes, and any id up to Long.MAX_VALUE is accepted even though toLong later keeps
		// only id % OBJECT_MASK.
		if (objectid < 0) {
			return null;
		}

		// 不解析Profile类型
		String typeStr = seg[0];
		// Matching is exact and case-sensitive, so "Blog_1" returns null; every prefix is
		// distinct, so the order of these branches does not change which type is chosen.
		if ("blog".equals(typeStr)) {
			return new GlobalId(TYPE_BLOG, objectid);
		}
		if ("photo".equals(typeStr)) {
			return new GlobalId(TYPE_PHOTO, objectid);
		}
		if ("album".equals(typeStr)) {
			return new GlobalId(TYPE_ALBUM, objectid);
		}
		if ("share".equals(typeStr)) {
			return new GlobalId(TYPE_SHARE, objectid);
		}
		if ("status".equals(typeStr)) {
			return new GlobalId(TYPE_STATUS, objectid);
		}
		if ("edm".equals(typeStr)) {
			return new GlobalId(TYPE_EDM, objectid);
		}
		if ("love".equals(typeStr)) {
			return new GlobalId(TYPE_LOVE, objectid);
		}
		if ("connect".equals(typeStr)) {
			return new GlobalId(TYPE_CONNECT, objectid);
		}
		if ("ads".equals(typeStr)) {
			return new GlobalId(TYPE_ADS, objectid);
		}
		if ("game".equals(typeStr)) {
			return new GlobalId(TYPE_GAME, objectid);
		}
		if ("minisite".equals(typeStr)) {
			return new GlobalId(TYPE_MINISITE, objectid);
		}
		if ("page".equals(typeStr)) {
			return new GlobalId(TYPE_PAGE, objectid);
		}
		if ("video".equals(typeStr)) {
			return new GlobalId(TYPE_VIDEO, objectid);
		}
		if ("app".equals(typeStr)) {
			return new GlobalId(TYPE_APP, objectid);
		}
		// Comment types join the parent prefix and "comment" with no separator, because an
		// underscore would split the string into three parts and be rejected above.
		if ("blogcomment".equals(typeStr)) {
			return new GlobalId(TYPE_BLOG_COMMENT, objectid);
		}
		if ("photocomment".equals(typeStr)) {
			return new GlobalId(TYPE_PHOTO_COMMENT, objectid);
		}
		if ("albumcomment".equals(typeStr)) {
			return new GlobalId(TYPE_ALBUM_COMMENT, objectid);
		}
		if ("sharecomment".equals(typeStr)) {
			return new GlobalId(TYPE_SHARE_COMMENT, objectid);
		}
		if ("statuscomment".equals(typeStr)) {
			return new GlobalId(TYPE_STATUS_COMMENT, objectid);
		}
		if ("appreciation".equals(typeStr)) {
			return new GlobalId(TYPE_APPRECIATION, objectid);
		}
		if ("client".equals(typeStr)) {
			return new GlobalId(TYPE_CLIENT, objectid);
		}
		if ("reply".equals(typeStr)) {
			return new GlobalId(TYPE_REPLY, objectid);
		}
		if ("school".equals(typeStr)) {
			return new GlobalId(TYPE_SCHOOL, objectid);
		}
		if ("pagedoing".equals(typeStr)) {
			return new GlobalId(TYPE_PAGE_DOING, objectid);
		}
		if ("pagedoingcomment".equals(typeStr)) {
			return new GlobalId(TYPE_PAGE_DOING_COMMENT, objectid);
		}
		if ("pagenote".equals(typeStr)) {
			return new GlobalId(TYPE_PAGE_NOTE, objectid);
		}
		if ("pagenotecomment".equals(typeStr)) {
			return new GlobalId(TYPE_PAGE_NOTE_COMMENT, objectid);
		}
		if ("pagephoto".equals(typeStr)) {
			return new GlobalId(TYPE_PAGE_PHOTO, objectid);
		}
		if ("pagephotocomment".equals(typeStr)) {
			return new GlobalId(TYPE_PAGE_PHOTO_COMMENT, objectid);
		}
		if ("pageshare".equals(typeStr)) {
			return new GlobalId(TYPE_PAGE_SHARE, objectid);
		}
		if ("pagesharecomment".equals(typeStr)) {
			return new GlobalId(TYPE_PAGE_SHARE_COMMENT, objectid);
		}
		if ("pagealbum".equals(typeStr)) {
			return new GlobalId(TYPE_PAGE_ALBUM, objectid);
		}
		if ("pagealbumcomment".equals(typeStr)) {
			return new GlobalId(TYPE_PAGE_ALBUM_COMMENT, objectid);
		}
		if ("pagegossip".equals(typeStr)) {
			return new GlobalId(TYPE_PAGE_GOSSIP, objectid);
		}
		if ("pagegossipcomment".equals(typeStr)) {
			return new GlobalId(TYPE_PAGE_GOSSIP_COMMENT, objectid);
		}
		if ("socialwiki".equals(typeStr)) {
			return new GlobalId(TYPE_SOCIAL_WIKI, objectid);
		}
		if ("socialwikidoing".equals(typeStr)) {
			return new GlobalId(TYPE_SOCIAL_WIKI_DOING, objectid);
		}
		if ("socialwikidone".equals(typeStr)) {
			return new GlobalId(TYPE_SOCIAL_WIKI_DONE, objectid);
		}
		if ("socialwikiwilldo".equals(typeStr)) {
			return new GlobalId(TYPE_SOCIAL_WIKI_WILL_DO, objectid);
		}
		if ("mini".equals(typeStr)) {
			return new GlobalId(TYPE_MINI, objectid);
		}
		if ("videocomment".equals(typeStr)) {
			return new GlobalId(TYPE_VIDEO_COMMENT, objectid);
		}
		if ("zuji".equals(typeStr)) {
			return new GlobalId(TYPE_ZUJI, objectid);
		}
		// These short zuji prefixes must stay identical to the ones toString writes, or
		// fromString(toString()) would return null for these types.
		if ("zphoto".equals(typeStr)) {
			return new GlobalId(TYPE_ZUJI_PHOTO, objectid);
		}
		if ("zvisit".equals(typeStr)) {
			return new GlobalId(TYPE_ZUJI_VISIT, objectid);
		}
		if ("zshared".equals(typeStr)) {
			return new GlobalId(TYPE_ZUJI_SHARED, objectid);
		}
		if ("zplantodo".equals(typeStr)) {
			return new GlobalId(TYPE_ZUJI_PLAN_TO_DO, objectid);
		}
		if ("zhantxt".equals(typeStr)) {
			return new GlobalId(TYPE_ZHAN_TXT, objectid);
		}
		if ("zhanpic".equals(typeStr)) {
			return new GlobalId(TYPE_ZHAN_PIC, objectid);
		}
		if ("zhanvid".equals(typeStr)) {
			return new GlobalId(TYPE_ZHAN_VID, objectid);
		}
		if ("zhanlink".equals(typeStr)) {
			return new GlobalId(TYPE_ZHAN_LINK, objectid);
		}
		if ("pcover".equals(typeStr)) {
			return new GlobalId(TYPE_PROFILE_COVER, objectid);
		}
		if ("wikicomment".equals(typeStr)) {
			return new GlobalId(TYPE_WIKI_COMMENT, objectid);
		}
		if ("filmlist".equals(typeStr)) {
			return new GlobalId(TYPE_FILM_LIST, objectid);
		}
		if ("huati".equals(typeStr)) {
			return new GlobalId(TYPE_HUATI, objectid);
		}
		if ("product".equals(typeStr)) {
			return new GlobalId(TYPE_PRODUCT, objectid);
		}
		if ("checkin".equals(typeStr)) {
			return new GlobalId(TYPE_CHECKIN, objectid);
		}
		if ("businessarea".equals(typeStr)) {
			return new GlobalId(TYPE_BUSINESS_AREA, objectid);
		}
		if ("hotcity".equals(typeStr)) {
			return new GlobalId(TYPE_HOT_CITY, objectid);
		}
		if ("register".equals(typeStr)) {
			return new GlobalId(TYPE_REGISTER, objectid);
		}
		if ("wantgo".equals(typeStr)) {
			return new GlobalId(TYPE_WANTGO, objectid);
		}
		if ("mobileremark".equals(typeStr)) {
			return new GlobalId(TYPE_MOBILE_REMARK,objectid);
		}
		if ("lbsstatus".equals(typeStr)) {
			return new GlobalId(TYPE_LBS_STATUS, objectid);
		}
		if ("lbsphoto".equals(typeStr)) {
			return new GlobalId(TYPE_LBS_PHOTO, objectid);
		}
		if ("lbsmultiphoto".equals(typeStr)) {
			return new GlobalId(TYPE_LBS_MULTI_PHOTO, objectid);
		}
		if ("lbsalbum".equals(typeStr)) {
			return new GlobalId(TYPE_LBS_ALBUM, objectid);
		}
		if ("shortvideo".equals(typeStr)) {
			return new GlobalId(TYPE_SHORT_VIDEO, objectid);
		}
		if ("campusposts".equals(typeStr)) {
			return new GlobalId(TYPE_CAMPUS_POSTS,objectid);
		}
		if ("campusphoto".equals(typeStr)) {
			return new GlobalId(TYPE_CAMPUS_PHOTO,objectid);
		}
		
		// Reached for any unknown prefix, including profile, whose ids therefore cannot be rebuilt
		// from a string.
		return null;
	}

	/**
	 * 获取type
	 */
	public int getType() {
		// May be a code outside 0 to 68 when the instance came from GlobalId(long) with a long
		// that toLong did not produce.
		return _type;
	}

	/**
	 * 获得对象的唯一资源ID
	 */
	public long getId() {
		// Returned as built, with no reduction by OBJECT_MASK, so it can differ from the id that a
		// long written by toLong decodes to.
		return _id;
	}

	/**
	 * GlobalId转化为long用于存储
	 */
	public long toLong() {
		// For example, fromPhoto(123) has type 2, giving 2 * 8000000000000 + 123 = 16000000000123.
		// The % on each part keeps the type factor below TYPE_MASK and the id below OBJECT_MASK,
		// so for non-negative inputs the two fields never overlap.
		return (_type % TYPE_MASK) * OBJECT_MASK + (_id % OBJECT_MASK);
	}

	/**
	 * 将十进制long数字转化为GlobalId
	 */
	public GlobalId(long gid) {
		// Decoding inverts toLong: 16000000000123 / 8000000000000 is 2 (photo), and the remainder
		// 123 is the id. Any long is accepted; Java division truncates toward zero, so a gid of -1
		// gives type 0 and id -1.
		_type = (int) (gid / OBJECT_MASK);
		_id = gid % OBJECT_MASK;
	}

	/**
	 * 将GlobalId转化为字符串
	 */
	@Override
	public String toString() {
		// Each case must write the same prefix as the matching fromString branch so that
		// fromString(toString()) restores the pair; a type with no case here prints as an empty
		// string.
		switch (_type) {
		case TYPE_BLOG:
			return "blog_" + _id;
		case TYPE_PHOTO:
			return "photo_" + _id;
		case TYPE_ALBUM:
			return "album_" + _id;
		case TYPE_SHARE:
			return "share_" + _id;
		case TYPE_STATUS:
			return "status_" + _id;
		case TYPE_EDM:
			return "edm_" + _id;
		case TYPE_LOVE:
			return "love_" + _id;
		case TYPE_CONNECT:
			return "connect_" + _id;
		case TYPE_ADS:
			return "ads_" + _id;
		case TYPE_GAME:
			return "game_" + _id;
		case TYPE_MINISITE:
			return "minisite_" + _id;
		case TYPE_PAGE:
			return "page_" + _id;
		case TYPE_VIDEO:
			return "video_" + _id;
		case TYPE_APP:
			return "app_" + _id;
		case TYPE_BLOG_COMMENT:
			return "blogcomment_" + _id;
		case TYPE_PHOTO_COMMENT:
			return "photocomment_" + _id;
		case TYPE_ALBUM_COMMENT:
			return "albumcomment_" + _id;
		case TYPE_SHARE_COMMENT:
			return "sharecomment_" + _id;
		case TYPE_STATUS_COMMENT:
			return "statuscomment_" + _id;
		case TYPE_APPRECIATION:
			return "appreciation_" + _id;
		case TYPE_CLIENT:
			return "client_" + _id;
		case TYPE_REPLY:
			return "reply_" + _id;
		case TYPE_SCHOOL:
			return "school_" + _id;
		case TYPE_PAGE_DOING:
			return "pagedoing_" + _id;
		case TYPE_PAGE_DOING_COMMENT:
			return "pagedoingcomment_" + _id;
		case TYPE_PAGE_PHOTO:
			return "pagephoto_" + _id;
		case TYPE_PAGE_PHOTO_COMMENT:
			return "pagephotocomment_" + _id;
		case TYPE_PAGE_NOTE:
			return "pagenote_" + _id;
		case TYPE_PAGE_NOTE_COMMENT:
			return "pagenotecomment_" + _id;
		case TYPE_PAGE_SHARE:
			return "pageshare_" + _id;
		case TYPE_PAGE_SHARE_COMMENT:
			return "pagesharecomment_" + _id;
		case TYPE_PAGE_ALBUM:
			return "pagealbum_" + _id;
		case TYPE_PAGE_ALBUM_COMMENT:
			return "pagealbumcomment_" + _id;
		case TYPE_PAGE_GOSSIP:
			return "pagegossip_" + _id;
		case TYPE_PAGE_GOSSIP_COMMENT:
			return "pagegossipcomment_" + _id;
		case TYPE_SOCIAL_WIKI:
			return "socialwiki_" + _id;
		case TYPE_SOCIAL_WIKI_DOING:
			return "socialwikidoing_" + _id;
		case TYPE_SOCIAL_WIKI_DONE:
			return "socialwikidone_" + _id;
		case TYPE_SOCIAL_WIKI_WILL_DO:
			return "socialwikiwilldo_" + _id;
		case TYPE_MINI:
			return "mini_" + _id;
		case TYPE_VIDEO_COMMENT:
			return "videocomment_" + _id;
		case TYPE_ZUJI:
			return "zuji_" + _id;
		case TYPE_ZUJI_PHOTO:
			return "zphoto_" + _id;
		case TYPE_ZUJI_VISIT:
			return "zvisit_" + _id;
		case TYPE_ZUJI_SHARED:
			return "zshared_" + _id;
		case TYPE_ZUJI_PLAN_TO_DO:
			return "zplantodo_" + _id;
		case TYPE_ZHAN_TXT:
			return "zhantxt_" + _id;
		case TYPE_ZHAN_PIC:
			return "zhanpic_" + _id;
		case TYPE_ZHAN_VID:
			return "zhanvid_" + _id;
		case TYPE_ZHAN_LINK:
			return "zhanlink_" + _id;
		case TYPE_PROFILE_COVER:
			// pcover, like the z-prefixed zuji names above, is the short form fromString expects,
			// so the two methods must change together.
			return "pcover_" + _id;
		case TYPE_WIKI_COMMENT:
			return "wikicomment_" + _id;
		case TYPE_FILM_LIST:
			return "filmlist_" + _id;
		case TYPE_HUATI:
			return "huati_" + _id;
		case TYPE_PRODUCT:
			return "product_" + _id;
		case TYPE_CHECKIN:
			return "checkin_" + _id;
		case TYPE_BUSINESS_AREA:
			return "businessarea_" + _id;
		case TYPE_HOT_CITY:
			return "hotcity_" + _id;
		case TYPE_REGISTER:
			return "register_" + _id;
		case TYPE_WANTGO:
			return "wantgo_" + _id;
		case TYPE_MOBILE_REMARK:
			return "mobileremark_" + _id;
		case TYPE_LBS_STATUS:
			return "lbsstatus_" + _id;
		case TYPE_LBS_PHOTO:
			return "lbsphoto_" + _id;
		case TYPE_LBS_MULTI_PHOTO:
			return "lbsmultiphoto_" + _id;
		case TYPE_LBS_ALBUM:
			return "lbsalbum_" + _id;
		case TYPE_SHORT_VIDEO:
			return "shortvideo_" + _id;
		case TYPE_CAMPUS_POSTS:
			return "campusposts_" +_id;
		case TYPE_CAMPUS_PHOTO:
			return "campusphoto_" +_id;
		}
		
		// Reached for TYPE_PROFILE and for any code without a case, such as one decoded by
		// GlobalId(long); fromString turns this empty string into null.
		return "";
	}
}
