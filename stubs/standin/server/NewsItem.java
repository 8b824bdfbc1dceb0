/*
 * Stand-in server record of one news item that jalsatec_news_req (3079) hands out (part of the
 * messaging server stand-in). The id is at most 32 bytes, as the answer's fixed field holds it.
 */
package standin.server;

public final class NewsItem {
	public final String id;
	public final byte type;
	public final int time;
	public final String content;

	NewsItem(String id, byte type, int time, String content) {
		this.id = id;
		this.type = type;
		this.time = time;
		this.content = content;
	}
}
