/*
 * Immutable holder for one song read by MusicUtils.getMp3List; every field is set once in the
 * constructor and has no setter.
 */
package cn.peldevia.beautifullight.bean;

/**
 * One song of the phone's media store: ids, title, artist, duration in ms and file path.
 */
public class Mp3Info {

	private long id;
	/**
	 * MusicUtils.getArtwork uses it to find the album's art.
	 */
	private long albumId;
	private String name;
	private String singer;
	/**
	 * In milliseconds; MusicUtils.formatMusicDuration turns it into "mm:ss".
	 */
	private long duration;
	private String url;

	public Mp3Info(long id, long albumId, String name, String singer, long duration, String url) {
		this.id = id;
		this.albumId = albumId;
		this.name = name;
		this.singer = singer;
		this.duration = duration;
		this.url = url;
	}

	public long getId() {
		return id;
	}

	public long getAlbumId() {
		return albumId;
	}

	public String getName() {
		return name;
	}

	public String getSinger() {
		return singer;
	}

	public long getDuration() {
		return duration;
	}

	public String getUrl() {
		return url;
	}
}
