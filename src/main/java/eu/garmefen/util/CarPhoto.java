/*
 * Mutable holder of one photo's path and pixel size. The no-argument constructor starts with an
 * empty path and a width and height of zero, which are then filled in through the setters.
 */
package eu.garmefen.util;

/**
 * One photo of a car: its URL and its size in pixels.
 */
public class CarPhoto {

	private String path = "";
	private int width;
	private int height;

	public CarPhoto() {
	}

	public CarPhoto(String path, int width, int height) {
		this.path = path;
		this.width = width;
		this.height = height;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
