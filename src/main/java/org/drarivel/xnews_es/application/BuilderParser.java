/*
 * Parses the packaged builder XML resource once into a DOM document and answers queries about it:
 * database table definitions under DB, and tab definitions under UI/Tabs. Each Tab element has an
 * id attribute and Param children whose name and value attributes form key-value pairs. Lookups
 * walk from the root to the first UI element and its first Tabs element, then scan Tab elements in
 * document order, so the first Tab with a given id wins. Tab id lists are comma-joined strings,
 * produced by getDefaultTabSeq and checked by isTabSeqValid.
 */
package org.drarivel.xnews_es.application;

import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.drarivel.xnews_es.R;
import org.xml.sax.SAXException;

/**
 * 
 * 对包信息描述文件进行解析
 *
 */
public class BuilderParser {
	/**
	 * Attribute names read from Tab and Param elements; ATTR_TOPCOUNT is read from the Tabs
	 * element itself.
	 */
	public static final String ATTR_ID= "id";
	public static final String ATTR_NAME= "name";
	public static final String ATTR_VALUE= "value";
	public static final String ATTR_TYPE= "type";
	public static final String ATTR_TOPCOUNT= "topcount";
	
	private static final String PARAM= "Param";
	private static final String TAB= "Tab";
	private static final String TABS= "Tabs";
	private static final String TABLE= "Table";
	private static final String DB= "DB";
	private static final String APPLICATION= "Application";
	private static final String UI= "UI";
	private static final String OTHERSTAB = "OthersTab";
	
	/**
	 * Set once in the constructor and only read afterwards.
	 */
	private Document dom;

	/**
	 * 构造函数<br>
	 * 创造Document DOM对象
	 * @param ctx 上下文对象
	 * @throws ParserConfigurationException 
	 * @throws SAXException 
	 * @throws IOException 
	 */
	public BuilderParser(XApplication ctx) throws ParserConfigurationException, SAXException, IOException{
		InputStream inStream=null;
		try {
			// Reads the raw resource R.raw.builder; any parse or read failure is logged and
			// rethrown, so construction fails rather than leaving dom null.
			inStream=ctx.getResources().openRawResource(R.raw.builder);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();			
			DocumentBuilder db = dbf.newDocumentBuilder();
			dom = db.parse(inStream);
			inStream.close();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw e;
		} catch (SAXException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally{
			// Runs whether parsing succeeded or threw.
			if(inStream!=null){
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 返回 Document DOM 对象数据结构
	 * @return Document
	 */
	public Document getDOM(){
		return dom;
	}


	/**
	 * 得到表格节点列表
	 * @return Table节点列表
	 */
	public NodeList getDBTableNodeList(){
		Element root=dom.getDocumentElement();
		// Only the first DB element is used; every Table descendant of it is returned in document
		// order.
		Element db=(Element)root.getElementsByTagName(DB).item(0);
		NodeList tables = db.getElementsByTagName(TABLE);
		return tables;
	}
	

	

	/**
	 * 获得对应某id标签解析后的参数
	 * @param id
	 * @return
	 */
	public Bundle getTabParams(String id){
		// Always returns a bundle: empty when no Tab has this id, otherwise the id plus each Param
		// name mapped to its value, with a later duplicate name overwriting an earlier one.
		Bundle b= new Bundle();
		Element tab=this.getTabElementById(id);
		if(tab!=null){
			b.putString(ATTR_ID, tab.getAttribute(ATTR_ID));
			NodeList params=tab.getElementsByTagName(PARAM);
			if(params!=null){
				for(int i=0;i<params.getLength();i++){
					if(params.item(0) instanceof Element){
						Element param=(Element)params.item(i);
						b.putString(param.getAttribute(ATTR_NAME),
								param.getAttribute(ATTR_VALUE));
					}
				}
				return b;
			}else{
				return b;
			}
		}else{
			return b;
		}

	}
	/**
	 * 获得某Tab标签内的某个参数
	 * @param id
	 * @param paramName
	 * @return
	 */
	public Element getTabParam(String id,String paramName){
		// Expects the id to match a Tab; returns the first Param whose name matches, or null.
		Element tab=this.getTabElementById(id);
		NodeList params=tab.getElementsByTagName(PARAM);
		for(int i=0;i<params.getLength();i++){
			if(params.item(0) instanceof Element){
				Element param=(Element)params.item(i);
				if(param.getAttribute(ATTR_NAME).equals(paramName)){
					return param;
				}
			}
		}
		return null;
	}
	
	public String getTabParamValue(String id,String paramName){
		Element tp=this.getTabParam(id, paramName);
		// Null marks a missing Param, while a Param without a value attribute yields an empty
		// string from DOM.
		if(tp!=null){
			return tp.getAttribute(ATTR_VALUE);
		}else{
			return null;
		}
	}
	/**
	 * 获得所有tab项集合
	 * @return ArrayList<Element>
	 */
	public ArrayList<Element> getTabElementList(){
		// Collects every Tab element under the first Tabs element, in document order.
		ArrayList<Element> ret=new ArrayList<Element>();
		Element root=dom.getDocumentElement();
		Element ui=(Element) root.getElementsByTagName(UI).item(0);
		Element tabs=(Element) ui.getElementsByTagName(TABS).item(0);
		NodeList tabsChildsNodes=tabs.getElementsByTagName(TAB);
		for(int i=0;i<tabsChildsNodes.getLength();i++){
			if(tabsChildsNodes.item(i) instanceof Element){
				Element tabs_subelement=(Element)tabsChildsNodes.item(i);
				ret.add(tabs_subelement);
			}	
		}
		return ret;
	}
	
	public String getAttribute(String id,String attrname){
		Element tab=getTabElementById(id);
		// Expects the id to match a Tab; an attribute the element lacks comes back as an empty
		// string.
		return tab.getAttribute(attrname);
	}
	
	public String getDefaultTabSeq(){
		ArrayList<Element> tabList = getTabElementList();
		StringBuilder sb = new StringBuilder();
		// Joins ids with commas: tabs news, photo and video give "news,photo,video", and no tabs
		// give an empty string.
		for(int i=0; i < tabList.size(); i++){
			sb.append(tabList.get(i).getAttribute(ATTR_ID));
			if(i+1<tabList.size()){
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * 其他tab的预解析数据
	 * @return 其他tab的解析结果
	 */
	public Bundle getOthersTabParams(){
		// Same shape as getTabParams but for the OthersTab element, and without an id entry.
		Bundle b= new Bundle();
		Element tab=this.getOthersTabElement();
		if(tab!=null){
			NodeList params=tab.getElementsByTagName(PARAM);
			if(params!=null){
				for(int i=0;i<params.getLength();i++){
					if(params.item(0) instanceof Element){
						Element param=(Element)params.item(i);
						b.putString(param.getAttribute(ATTR_NAME),
								param.getAttribute(ATTR_VALUE));
					}
				}
				return b;
			}else{
				return b;
			}
		}else{
			return b;
		}

	}
	
	/**
	 * 获取OthersTab解析的Element
	 * @return OthersTab项集合
	 */
	public Element getOthersTabElement(){
		Element root=dom.getDocumentElement();
		Element ui=(Element) root.getElementsByTagName(UI).item(0);
		Element tabs=(Element) ui.getElementsByTagName(TABS).item(0);
		// Returns the first OthersTab under Tabs, or null when there is none.
		NodeList tabsChildsNodes=tabs.getElementsByTagName(OTHERSTAB);
		for(int i=0;i<tabsChildsNodes.getLength();i++){
			if(tabsChildsNodes.item(i) instanceof Element){
				Element tabs_subelement=(Element)tabsChildsNodes.item(i);
				return tabs_subelement;
			}	
		}
		return null;
	}
	
	
	
	/**
	 * 根据某个标签的id得到对该标签预解析后的对应DOM Element
	 * @param id 标签的ID值
	 * @return 对应某标签名的标签的Element，如果未找到对应Element，则返回null
	 */
	public Element getTabElementById(String id){
		Element root=dom.getDocumentElement();
		Element ui=(Element) root.getElementsByTagName(UI).item(0);
		Element tabs=(Element) ui.getElementsByTagName(TABS).item(0);
		NodeList tabsChildsNodes=tabs.getElementsByTagName(TAB);
		// Linear scan; with duplicate ids the earlier Tab is returned.
		for(int i=0;i<tabsChildsNodes.getLength();i++){
			if(tabsChildsNodes.item(i) instanceof Element){
				Element tabs_subelement=(Element)tabsChildsNodes.item(i);
				if(tabs_subelement.getAttribute(ATTR_ID).equals(id)){
					return tabs_subelement;
				}
			}	
		}
		return null;
	}


	/**
	 * 判断新闻分类ID序列是否有效
	 * @param seq 新闻分类ID序列，以逗号分割
	 * @return true表示为有效，否则无效
	 */
	public boolean isTabSeqValid(String seq){
		int count=0;
		boolean ret=false;
		// split drops trailing empty entries, so "a,b," is treated as "a,b".
		String[] reqtab=seq.split(",");
		int length=reqtab.length;
		if(length>0){//新闻标签序列不为空
			List<String> tablist=Arrays.asList(reqtab);
			Element root=dom.getDocumentElement();
			Element ui=(Element) root.getElementsByTagName(UI).item(0);
			Element tabs=(Element) ui.getElementsByTagName(TABS).item(0);
			NodeList tabsChildsNodes=tabs.getElementsByTagName(TAB);
			for(int i=0;i<tabsChildsNodes.getLength();i++){
				if(tabsChildsNodes.item(i) instanceof Element){
					Element tabs_subelement=(Element)tabsChildsNodes.item(i);
					String id=tabs_subelement.getAttribute(BuilderParser.ATTR_ID);
					if(tablist.contains(id)){//如果新闻序列中满足某个新闻标签项的ID
						count++;
					}
				}
			}
			// Valid only when every listed entry matches a distinct configured Tab: with tabs a, b
			// and c, "a,c" counts 2 of 2 and passes, "a,x" counts 1 of 2 and fails, and "a,a"
			// counts 1 of 2 and fails because each Tab is counted once.
			if(count==length){//原新闻分类ID序列长度等于完全满足的长度
				ret=true;
			}
		}
		return ret;
	}

	/**
	 * 获取置顶新闻个数
	 * @return
	 */
	public int getTopCount(){
		Element root=dom.getDocumentElement();
		Element ui=(Element) root.getElementsByTagName(UI).item(0);
		Element tabs=(Element) ui.getElementsByTagName(TABS).item(0);
		// Throws NumberFormatException when topcount is absent or not an integer.
		return Integer.parseInt(tabs.getAttribute(ATTR_TOPCOUNT));
		
	}
	
	public ArrayList<Integer> getVideoTopviews(){
		ArrayList<Integer> topviewList=new ArrayList<Integer>();
		Element root=dom.getDocumentElement();
		Element ui=(Element) root.getElementsByTagName(UI).item(0);
		Element tabs=(Element) ui.getElementsByTagName(TABS).item(0);
		NodeList tabsChildsNodes=tabs.getElementsByTagName(TAB);
		for(int i=0;i<tabsChildsNodes.getLength();i++){
			if(tabsChildsNodes.item(i) instanceof Element){
				Element tabs_subelement=(Element)tabsChildsNodes.item(i);
				// Only Tabs whose id contains "video" in any letter case are read, such as
				// "Video1" or "hotvideo".
				if(tabs_subelement.getAttribute(BuilderParser.ATTR_ID).toLowerCase().contains("video")){
					NodeList params=tabs_subelement.getElementsByTagName(PARAM);
					for(int j=0;j<params.getLength();j++){
						if(params.item(0) instanceof Element){
							Element param=(Element)params.item(j);
							// Params named topview with a non-empty value are parsed and collected
							// in document order; a non-numeric value throws NumberFormatException.
							if(param.getAttribute(ATTR_NAME).equals("topview") && !param.getAttribute(ATTR_VALUE).equals(""))
								topviewList.add(Integer.parseInt(param.getAttribute(ATTR_VALUE)));							
						}
					}	
				}
			}	
		}
		return topviewList;
	}
	
}
