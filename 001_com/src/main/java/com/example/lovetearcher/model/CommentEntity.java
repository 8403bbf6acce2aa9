/*
 * Holds one comment for Jackson mapping: author name and serial, text, post time, ids and a
 * thumbs-up count. Replies are gathered in answerList, and a local agree count is kept alongside.
 * Both are marked @JsonIgnore, so the mapper skips them and only application code fills them.
 */
package com.example.lovetearcher.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * 留言entity
 */
public class CommentEntity implements Serializable {

	/**
	 * 评论的关键字
	 */
	public static final String COMMENT_ENTITY_EXTRA = "CommentEntity";

	private static final long serialVersionUID = 3870448244042532362L;

	/**
	 * 用户名
	 */
	private String user_name;

	private int id;

	/**
	 * 评论内容
	 */
	private String content;
	/**
	 * 时间
	 */
	private Date post_timestamp;
	/**
	 * 评论id
	 */
	private int comment_id;

	private int spk_all_phase;
	/**
	 * 点赞数量
	 */
	private int thumb_cnt;

	/**
	 * 用户序列号
	 */
	private String user_serial;

	/**
	 * 回复的评论
	 */
	@JsonIgnore
	private List<CommentEntity> answerList = new ArrayList<CommentEntity>();
	/**
	 * 点赞
	 */
	@JsonIgnore
	private int agree_count;

	/**
	 * Returns the larger of the local count and thumb_cnt: agree 3 with thumb 5 gives 5, and agree
	 * 7 with thumb 5 gives 7.
	 */
	public int getAgree_count() {
		return agree_count < thumb_cnt ? thumb_cnt : agree_count;
	}

	public void setAgree_count(int agree_count) {
		this.agree_count = agree_count;
	}

	/**
	 * Returns the live list, so callers that change it change this entity.
	 */
	public List<CommentEntity> getAnswerList() {
		return answerList;
	}

	/**
	 * Appends one reply. The list starts empty, so this works without setAnswerList, but it throws
	 * NullPointerException after setAnswerList(null).
	 */
	public void addAnserList(CommentEntity commentEntity) {
		answerList.add(commentEntity);
	}

	public void setAnswerList(List<CommentEntity> answerList) {
		this.answerList = answerList;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getPost_timestamp() {
		return post_timestamp;
	}

	public void setPost_timestamp(Date post_timestamp) {
		this.post_timestamp = post_timestamp;
	}

	public int getComment_id() {
		return comment_id;
	}

	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
	}

	/**
	 * The replies and agree_count are not printed.
	 */
	@Override
	public String toString() {
		return "CommentEntity [id=" + id + ", user_name=" + user_name
				+ ", user_serial=" + user_serial + ", content=" + content
				+ ", post_timestamp=" + post_timestamp + ", comment_id="
				+ comment_id + ", spk_all_phase=" + spk_all_phase
				+ ", thumb_cnt=" + thumb_cnt + "]";
	}
	

	public int getSpk_all_phase() {
		return spk_all_phase;
	}

	public void setSpk_all_phase(int spk_all_phase) {
		this.spk_all_phase = spk_all_phase;
	}

	public int getThumb_cnt() {
		return thumb_cnt;
	}

	public void setThumb_cnt(int thumb_cnt) {
		this.thumb_cnt = thumb_cnt;
	}

	public String getUser_serial() {
		return user_serial;
	}

	public void setUser_serial(String user_serial) {
		this.user_serial = user_serial;
	}
}
