/*
 * Holds an image string and a value string as public fields.
 */
package cn.zalvoria.app.widget.layout;

public class SlideItem {
	public String image;
	public String value;
}
