/*
 * Holds one comment on a log, course or event. Nested holders describe the author and, for a
 * reply, the user being replied to.
 */
package com.caltarel.diving.bean;

public class DivingCommentBean {
	private String id;//所属日志、课程或活动id
	private String addtime;
	private String comment;//评论内容
	private String commentId;//评论id
	private String pid;//回复的评论id
	/**
	 * Both user holders are created when the bean is created and have no setters. Callers
	 * therefore fill them through the returned objects, and the getters never return null.
	 */
	private CommentUser commentUser = new CommentUser();//评论人
	private CommentUser parentCommentUser = new CommentUser();//被回复人，非回复时昵称为空
	public void setId(String id) {
		this.id = id;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getCommentId() {
		return commentId;
	}
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public CommentUser getCommentUser() {
		return commentUser;
	}
	public CommentUser getParentCommentUser() {
		return parentCommentUser;
	}

	/**
	 * A static nested class, so it can be created without an outer comment. Its addtime can be set
	 * but has no getter.
	 */
	public static class CommentUser {
		private String id;
		private String nickname;
		private String headerIcon;//头像完整地址
		private String addtime;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getNickname() {
			return nickname;
		}
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		public String getHeaderIcon() {
			return headerIcon;
		}
		public void setHeaderIcon(String headerIcon) {
			this.headerIcon = headerIcon;
		}
		public void setAddtime(String addtime) {
			this.addtime = addtime;
		}
	}
}
