/*
 * Holds one named, typed parameter as a Vector of four slots: name, type, value as a DataBlock and
 * a read-only flag, in that order. The accessors read these slots by position, so init must add
 * them in that order and setValue and markReadOnly replace a slot in place by removing and
 * reinserting at the same index. toXml writes the value as CDATA text inside a PARAM element, and
 * readXml takes it from a Value attribute or from that text. The scalar fields are filled by init
 * alongside the slots.
 */
package com.quaberix.flexcoder2.items;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ParamItem extends Vector{
	private int id;
	private String name;
	private String type;
	private String value;
	private boolean readOnly;
	
	public ParamItem(){
		// Starts with id -1, empty strings and not read-only.
		init(-1,"","","",false);
	}
	
	public ParamItem(final ParamItem paramItem){
		init(paramItem.id,paramItem.getName(),paramItem.getType(),paramItem.getValue().asString(),(Boolean)paramItem.get(3));
		if(paramItem.getValue() != null){
			// The value is copied into a new DataBlock rather than shared with the source item.
			setValue(new DataBlock(paramItem.getValue()));
		}
	}
	
	
	private String getType(){
		return (String)this.get(1);
	}
	
	private DataBlock getValue(){
		Object slot = this.get(2);

		// A String found in the value slot is wrapped in a new DataBlock on each read.
		if(slot instanceof String){
			return new DataBlock((String)slot);
		}
		else{
			return (DataBlock)this.get(2);
		}		
	}
	
	private void init(final int id, final String name, final String type, final String value, final boolean readOnly){
		this.id = id;
		this.name = name;
		this.type = type;
		this.value = value;
		this.readOnly = readOnly;
		
		// Clears first so repeated calls, such as from readXml, still leave exactly four slots.
		this.removeAllElements();
		this.add(name);
		this.add(type);
		this.add(new DataBlock(value));
		this.add(Boolean.valueOf(readOnly));
	}
	
	public final String getName(){
		return (String)this.get(0);
	}
	
	public final Element toXml(final Document doc, final Element parent){
		final Element paramElement = doc.createElement("PARAM");
		paramElement.setAttribute("Id", Integer.toString(id));
		paramElement.setAttribute("Name",this.getName());
		paramElement.setAttribute("Type", this.getType());
		try{
			// Any error while writing the value is ignored and the element is added without text.
			paramElement.appendChild(doc.createCDATASection(this.getValue().asString()));
		}
		catch(final Exception err){
			
		}
		parent.appendChild(paramElement);
		return paramElement;
	}

	public final void setValue(final DataBlock value){
		// Remove then insert at index 2 keeps the name, type and flag at their positions.
		this.remove(2);
		this.add(2,value);
	}

	public final void readXml(final Node paramNode) {
		// Id is required: a missing Id attribute fails here, while Name and Type fall back to "".
		// Without a Value attribute the value is the text, as toXml writes it.
		id = Integer.parseInt(paramNode.getAttributes().getNamedItem("Id").getNodeValue());
		
		String name = paramNode.getAttributes().getNamedItem("Name") != null ? paramNode.getAttributes().getNamedItem("Name").getNodeValue(): "";
		String value = paramNode.getAttributes().getNamedItem("Value") != null ? paramNode.getAttributes().getNamedItem("Value").getNodeValue(): paramNode.getTextContent();
		String type = paramNode.getAttributes().getNamedItem("Type") != null ?  paramNode.getAttributes().getNamedItem("Type").getNodeValue():"";
		
		// A parameter read from XML always starts writable.
		init(id,name,type,value,false);
	}
	
	public final void markReadOnly(){
		// Replaces the flag slot at index 3, keeping the slot order.
		this.remove(3);
		this.add(3,Boolean.valueOf(true));
	}
}
