/*
 * Stand-in for the org.treeml library (outside code by the project's maker that no registry
 * serves), written from its callers in this project only: it parses and writes the TreeML text
 * that the project's data files and saved models use.
 *
 * One node a line: its name, then an optional value after a space. A child is indented one tab
 * deeper than its parent. Values: a whole number reads as Long, a decimal as Double, true/false as
 * Boolean, [a, b, c] as a List (of Doubles when the items are numbers, else of Strings), anything
 * else as a String, no value as null.
 */
package org.treeml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Parser {
	private static final Pattern WHOLE = Pattern.compile("[-+]?\\d+");
	private static final Pattern DECIMAL = Pattern.compile(
			"[-+]?(\\d+\\.\\d*|\\.\\d+|\\d+(?=[eE]))([eE][-+]?\\d+)?|NaN|-?Infinity");

	public Node parse(Reader reader) throws IOException {
		RootNode root = new RootNode();
		List<Node> parents = new ArrayList<>();
		parents.add(root);
		BufferedReader in = new BufferedReader(reader);
		String line;
		int lineNumber = 0;
		while ((line = in.readLine()) != null) {
			lineNumber++;
			if (line.trim().isEmpty())
				continue;
			int depth = 0;
			while (line.charAt(depth) == '\t')
				depth++;
			if (depth >= parents.size())
				throw new IOException("Line " + lineNumber + " is indented deeper than its parent: " + line);
			String text = line.substring(depth).trim();
			int space = text.indexOf(' ');
			Node node = space < 0 ? new Node(text, null)
					: new Node(text.substring(0, space), value(text.substring(space + 1).trim()));
			parents.get(depth).children.add(node);
			parents.subList(depth + 1, parents.size()).clear();
			parents.add(node);
		}
		return root;
	}

	private static Object value(String text) {
		if (text.isEmpty())
			return null;
		if (text.startsWith("[") && text.endsWith("]")) {
			List<String> items = new ArrayList<>();
			for (String item : text.substring(1, text.length() - 1).split(","))
				if (!item.trim().isEmpty())
					items.add(item.trim());
			List<Object> list = new ArrayList<>();
			boolean numbers = items.stream().allMatch(i -> WHOLE.matcher(i).matches() || DECIMAL.matcher(i).matches());
			for (String item : items)
				list.add(numbers ? (Object) Double.valueOf(item) : item);
			return list;
		}
		if (text.equals("true") || text.equals("false"))
			return Boolean.valueOf(text);
		try {
			if (WHOLE.matcher(text).matches())
				return Long.valueOf(text);
			if (DECIMAL.matcher(text).matches())
				return Double.valueOf(text);
		} catch (NumberFormatException e) {
			// too large for a Long: kept as text
		}
		return text;
	}

	public static class Node {
		public String name;
		public Object value;
		public List<Node> children = new ArrayList<>();

		public Node(String name, Object value) {
			this.name = name;
			this.value = value;
		}

		public Node getNode(String childName) {
			for (Node child : children)
				if (child.name.equals(childName))
					return child;
			return null;
		}

		public Object getValueAt(String childName) {
			Node child = getNode(childName);
			return child == null ? null : child.value;
		}

		@SuppressWarnings("unchecked")
		public <T> T getValueAt(String childName, T defaultValue) {
			Object value = getValueAt(childName);
			return value == null ? defaultValue : (T) value;
		}

		public String toTreeML() {
			StringBuilder out = new StringBuilder();
			write(out, 0);
			return out.toString();
		}

		void write(StringBuilder out, int depth) {
			for (int i = 0; i < depth; i++)
				out.append('\t');
			out.append(name);
			if (value != null)
				out.append(' ').append(value instanceof List ? listText((List<?>) value) : value);
			out.append('\n');
			for (Node child : children)
				child.write(out, depth + 1);
		}

		private static String listText(List<?> list) {
			StringBuilder out = new StringBuilder("[");
			for (Object item : list)
				out.append(out.length() > 1 ? ", " : "").append(item);
			return out.append(']').toString();
		}
	}

	public static class RootNode extends Node {
		public RootNode() {
			super("root", null);
		}

		@Override
		void write(StringBuilder out, int depth) {
			for (Node child : children)
				child.write(out, depth);
		}
	}
}
