/*
 * Bundles several element exceptions into one, together with a list of results that did succeed.
 * The constructor wraps a first exception and records it, include merges a further exception into
 * an existing bundle or starts one, and absorb folds another bundle's results and the bundle
 * itself in.
 */
package com.lanladex.domain.meta.exception;

import com.lanladex.application.resources.Messages;

import java.util.ArrayList;
import java.util.Iterator;

public class MultipleElementException extends ElementException{

	private static final long serialVersionUID = 1L;

	/**
	 * Holds plain element exceptions and absorbed bundles.
	 */
	private ArrayList exceptions = new ArrayList();

	private ArrayList oks = new ArrayList();


	public MultipleElementException(ElementException firstEx){
		super(firstEx.getElement(), firstEx);
		add(firstEx);
	}


	public void add(ElementException ex){
		// Bundles must go through absorb, which also carries their successful results over.
		assert !(ex instanceof MultipleElementException);
		exceptions.add(ex);
	}


	@Override
	public String getMessage(){
		return toString();
	}

	@Override
	public String toString(){
		String str = Messages.format("Error.MultipleElementException.ContainingOthers", MultipleElementException.class.getName(), exceptions.size());
		// Each collected exception's text follows the count, on its own tab-indented line.
		for(Iterator it = exceptions.iterator(); it.hasNext();){
			ElementException ex = (ElementException)it.next();
			str += "\n\t"+ex.toString();
		}
		return str;
	}


	public void setResult(ArrayList result) {
		oks.addAll(result);
	}

	public void absorb(MultipleElementException ex) {
		oks.addAll(ex.getResult());
		exceptions.add(ex);
	}


	public ArrayList getExceptions() {
		return exceptions;
	}


	public ArrayList getResult(){
		return oks;
	}
	public ArrayList getTypedResult(){
		return oks;
	}



	/**
	 * If me is null, a bundle is returned unchanged and any other exception is wrapped in a new
	 * bundle; otherwise ex is absorbed or appended, and me is returned.
	 */
	public static MultipleElementException include(
			MultipleElementException me, ElementException ex) {
		assert ex != null;
		if(me==null){
			if(ex instanceof MultipleElementException)
				return (MultipleElementException)ex;
			else
				return new MultipleElementException(ex);
		}else{
			if(ex instanceof MultipleElementException)
				me.absorb((MultipleElementException)ex);
			else
				me.exceptions.add(ex);
			return me;
		}
	}


}
