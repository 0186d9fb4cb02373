/*
 * Decides whether a file matches any of a set of name patterns or one of a list of explicit paths.
 * accepts tests each compiled pattern against the bare name and falls back to comparing the File
 * with each listed path. Patterns are converted to regexes on first use and cached in
 * compiledPatterns, which is not serialized. patterns and paths travel as tagged string-list
 * blocks, and equals compares patterns only.
 */
package com.lanladex.domain.meta.elements.structure.fields;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;
import app.logging.ErrorReporter;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class PathRuleFilter extends SerialObject {
	
	
	private String[] patterns;
	private String[] paths;
	private Pattern[] compiledPatterns;
	
	/**
	 * Compares by File.equals, which compares pathnames as written, so a relative and an absolute
	 * form of the same file differ. A null file or an absent path list gives false.
	 */
	private boolean containsFile(File file) {
		if (file == null || paths == null) return false;
		for (String path : paths) {
			File f = new File(path);
			if (f.equals(file)) return true;
		}
		return false;
	}
	
	public boolean accepts(File file, String nameOnly) {
		Pattern[] compiledPatterns = compilePatterns();
		for (Pattern pattern : compiledPatterns) {
			if (pattern != null) {
				// matches requires the whole name to fit the pattern. A pattern that failed to
				// compile stays null and is skipped.
				Matcher matcher = pattern.matcher(nameOnly);
				if (matcher.matches()) return true;
			}
		}
		return containsFile(file);
	}

	
	private Pattern[] compilePatterns() {
		if (compiledPatterns == null) {
			// Needs patterns to be non-null on the first call. The cache is built even when some
			// entries fail, so bad patterns are reported once and not retried.
			compiledPatterns = new Pattern[patterns.length];
			for (int i = 0; i < compiledPatterns.length; i++) {
				try {
					compiledPatterns[i] = Pattern.compile(toRegex(patterns[i]));
				} catch (PatternSyntaxException e) {
					ErrorReporter.reportErrorWithComment("Invalid regex: " + patterns[i], e);
				}
			}
		}
		return compiledPatterns;
	}
	
	
	// "<regex>"-prefixed rules are used verbatim, others are wildcard patterns
	private String toRegex(String s) {
		String pref = "<regex>";
		if (s.startsWith(pref)) {
			s = s.substring(pref.length());
		} else {
			// Escapes the backslash first so that backslashes added later are not escaped again. A
			// '?' therefore matches literally, and only '*' stays a wildcard. For example, "*.txt"
			// becomes "*\.txt" and then ".*\.txt".
			for (char ch : "\\.(){}^$+?|,[]".toCharArray()) {
				s = s.replace(ch + "", "\\" + ch);
			}
			s = s.replace("*", ".*");
		}
		return s;
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PathRuleFilter)) return false;
		PathRuleFilter other = (PathRuleFilter)obj;
		// Filters with equal patterns but different paths compare as equal.
		return ArrayUtil.equals(other.patterns, this.patterns);
	}

	@Override
	public short getType() {
		return 1417;
	}


	@Override
	public int getSizeHint(ByteBuffer input) {
		int version = super.getSizeHint(input);
		byte blockCount = input.get();
		for (int counter = 0; counter < blockCount; counter++) {
			int size = BufferCodec.readLength(input);
			int tag = input.getInt();
			int position = input.position();
			switch (tag) {
			case 745536613:
				int length = BufferCodec.readCompactInt(input);
				patterns = new String[length];
				for (int i = 0; i < length; i++) {
					String value = BufferCodec.readUtf16String(input);
					patterns[i] = value;
				}
				break;
			case -746923303:
				// Reuses the length variable from the case above, since all cases of a switch
				// share one scope.
				length = BufferCodec.readCompactInt(input);
				paths = new String[length];
				for (int i = 0; i < length; i++) {
					String value = BufferCodec.readUtf16String(input);
					paths[i] = value;
				}
				break;
			default:
				addBlock(input, size, tag, version);
			}
			readBlock(input, position, size, tag);	
		}
		return version + 1;
	}

	
	@Override
	public int getBodySize(ByteBuffer buffer) {
		int version = super.getBodySize(buffer);
		byte blockCount = 0;
		int sizeHandle = super.reserveByte(buffer);
		// Each list block is written only when its array is non-null, as a varint count followed
		// by the strings in order.
		if (this.patterns != null) {
			blockCount++;
			int offset = super.reserveLengthField(buffer, 745536613);
			BufferCodec.putVarInt(this.patterns.length, buffer);
			for (String value : patterns) {
				BufferCodec.writeUtf16String(value, buffer);
			}
			super.patchLength(buffer, offset);
		}
		if (this.paths != null) {
			blockCount++;
			int offset = super.reserveLengthField(buffer, -746923303);
			BufferCodec.putVarInt(this.paths.length, buffer);
			for (String value : paths) {
				BufferCodec.writeUtf16String(value, buffer);
			}
			super.patchLength(buffer, offset);
		}
		super.writeBlocks(buffer, blockCount, sizeHandle, version);
		return version + 1;
	}
	
}
