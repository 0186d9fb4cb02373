/*
 * A FileName with no extension part: the base name is the whole name and the extension is always
 * empty. wrap turns any FileName into a NodeName and reuses the instance when it already is one.
 */
package com.lanladex.common.domain;

import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.InvalidFileNameException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;

public class NodeName extends FileName {
	/**
	 * Built with the no-argument constructor. FilePath.getLastName returns it for an empty path.
	 */
	public static final NodeName ROOT = new NodeName();
	public static final NodeName NOT_FOUND = wrap(FileName.fromAnyName("Name not found"));

	protected NodeName() {
		super();
	}
	
	public NodeName(String name) throws InvalidFileNameException {
		super(name);
	}

	public NodeName(String s, Collection c) throws InvalidFileNameException {
		super(s,c);
	}

	public NodeName(ByteBuffer buff) {
		super(buff);
	}

	public static NodeName read(ByteBuffer buff) {
		return new NodeName(buff);
	}

	public static NodeName readName(ByteBuffer buff) {
		return new NodeName(buff);
	}

	public String getBaseName() {
		return getName();
	}
	
	public String getExtension() {
		return "";
	}
	
	/**
	 * Lets the parent build the unique name, then wraps the result so it comes back as a NodeName.
	 */
	public NodeName makeUnique(ArrayList c) {
		return wrap(super.makeUnique(c));
	}

	public static NodeName wrap(FileName fn) {
		try {
			if (fn == null) {
				return null;
			} else if (fn instanceof NodeName) {
				return (NodeName) fn;
			} else {
				return new NodeName(fn.getName());
			}
		} catch (InvalidFileNameException e) {
			try {
				return new NodeName(sanitize(fn.getName()));
			} catch (InvalidFileNameException e1) {
				throw new ApplicationRuntimeException(e1);
			}
		}
	}

	/**
	 * Turns the checked InvalidFileNameException into an unchecked ApplicationRuntimeException.
	 */
	public static NodeName parse(String name) {
		try {
			return new NodeName(name);
		} catch (InvalidFileNameException e) {
			throw new ApplicationRuntimeException(e);
		}
	}
	
}
