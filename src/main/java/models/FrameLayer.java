/*
 * A mutable tree of three levels, FrameLayer, ChildLayer and GrandchildLayer, filled through
 * setters. Each level stores x, y, width and height as ints along with string type and name
 * fields. Each child list is stored by reference as passed, and the getters return that same list,
 * so changes made through them alter the model.
 */
package models;

import java.util.ArrayList;

/**
 * One frame of a frame template, with its layers and each layer's items. The parser sets x/y and
 * children; the editor reads them as left/top and layers/items.
 */
public class FrameLayer {
    private int x, y, width, height;
    private String type, name;
    /**
     * This field is null until setChildren is called, and it holds the caller's list itself.
     */
    private ArrayList<ChildLayer> children;

    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }
    public void setType(String type) { this.type = type; }
    public void setName(String name) { this.name = name; }
    public void setChildren(ArrayList<ChildLayer> children) { this.children = children; }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public String getType() { return type; }
    /**
     * Returns the stored list itself, so adding or removing entries through it changes this frame;
     * it is null if setChildren was never called.
     */
    public ArrayList<ChildLayer> getLayers() { return children; }

    /**
     * One layer of a frame. The same class carries drawing fields such as src, color and shapeType
     * next to text fields such as text, font, size, weight and uppercase, and each is set
     * independently.
     */
    public static class ChildLayer {
        private int x, y, width, height, rotation, lineHeight, size;
        private String color, shapeType, type, name, justification, style, weight, font, src, text;
        private boolean uppercase;
        private ArrayList<GrandchildLayer> children;

        public void setX(int x) { this.x = x; }
        public void setY(int y) { this.y = y; }
        public void setWidth(int width) { this.width = width; }
        public void setHeight(int height) { this.height = height; }
        public void setRotation(int rotation) { this.rotation = rotation; }
        public void setLineHeight(int lineHeight) { this.lineHeight = lineHeight; }
        public void setSize(int size) { this.size = size; }
        public void setColor(String color) { this.color = color; }
        public void setShapeType(String shapeType) { this.shapeType = shapeType; }
        public void setType(String type) { this.type = type; }
        public void setName(String name) { this.name = name; }
        public void setJustification(String justification) { this.justification = justification; }
        public void setStyle(String style) { this.style = style; }
        public void setWeight(String weight) { this.weight = weight; }
        public void setFont(String font) { this.font = font; }
        public void setSrc(String src) { this.src = src; }
        public void setText(String text) { this.text = text; }
        public void setUppercase(boolean uppercase) { this.uppercase = uppercase; }
        public void setChildren(ArrayList<GrandchildLayer> children) { this.children = children; }

        /**
         * Left and top return the stored x and y unchanged, with no offset or scaling.
         */
        public int getLeft() { return x; }
        public int getTop() { return y; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public String getColor() { return color; }
        public String getType() { return type; }
        public String getName() { return name; }
        public String getSrc() { return src; }
        /**
         * Returns the same list reference that was set, or null before setChildren.
         */
        public ArrayList<GrandchildLayer> getItems() { return children; }

        /**
         * The innermost level: an item inside a layer, with position, size, source, type and name,
         * and no children of its own.
         */
        public static class GrandchildLayer {
            private int x, y, width, height;
            private String src, type, name;

            public void setX(int x) { this.x = x; }
            public void setY(int y) { this.y = y; }
            public void setWidth(int width) { this.width = width; }
            public void setHeight(int height) { this.height = height; }
            public void setSrc(String src) { this.src = src; }
            public void setType(String type) { this.type = type; }
            public void setName(String name) { this.name = name; }

            /**
             * These values come straight from the parser's x and y, with no conversion.
             */
            public int getLeft() { return x; }
            public int getTop() { return y; }
            public int getWidth() { return width; }
            public int getHeight() { return height; }
            public String getSrc() { return src; }
            public String getType() { return type; }
            public String getName() { return name; }
        }
    }
}
