/*
 * Plain holder of a comment's author, text, and approve and refuse counts, set once in the
 * constructor; it has no getters or setters.
 */
package com.example.lovetearcher.model;

public class CommmentEntity {
	/**
	 * 评论用户
	 */
	private String author;
	// 评论内容
	private String content;
	
	private int approve_count;
	
	private int refuse_count;

	public CommmentEntity(String author, String content,
			int approve_count,int refuse_count) {
		super();
		this.author = author;
		this.content = content;
		this.approve_count = approve_count;
		this.refuse_count = refuse_count;
	}
	
}
