/*
 * Builds model objects from an XML configuration by reflection. parse looks at the document
 * element's direct child "resource" elements. Each of these names a model class in className and a
 * child tag in nodeName, and each matching child becomes one new instance whose public fields are
 * set from attributes of the same name, converted by getActureValue. parse closes the input stream
 * when it finishes, so each XmlToModel parses its input only once.
 */
package com.rallevia.hremote.data.sql;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML配置文件转换成相应的model类
 */
public class XmlToModel {

	/**
	 * Type names are checked against this list by substring to choose primitive handling; wrapper
	 * names and other type names are not in it.
	 */
	private static final String TypeFilter = "int|short|byte|long|double|float|double|boolean|char";//过滤的类型字符串
	private static final String ROOT_ELEMENT = "resource";//根元素
	private static final String CLASS_NAME = "className";//类名路径
	private static final String NODE_NAME = "nodeName";//子节点名

	/**
	 * Stays null when the path constructor cannot open the file; parse then fails inside its try
	 * block and returns an empty list.
	 */
	private InputStream inputStream = null;//配置文件输入流
	
	public XmlToModel(InputStream inputStream){
		this.inputStream = inputStream;
	}
	
	/**
	 * 从文件路径读取配置
	 * @param fileNameString 配置文件路径
	 */
	public XmlToModel(String fileNameString){
		try {
			this.inputStream = new FileInputStream(fileNameString);
		} catch(Exception exception){
			exception.printStackTrace();
		}
	}
	
	/**
	 * 解析配置文件
	 * @return 解析得到的模版类实例集合
	 */
	public List<Object> parse() {
		List<Object> reuslt = new ArrayList<Object>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();//构建文档解析器工厂
			factory.setExpandEntityReferences(false);//不展开实体引用
			try {//禁止加载外部实体，解析器不支持时忽略
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();//构建文档解析器
			Document pannelDocument = builder.parse(inputStream);//获取文档结构对象
			Element element = pannelDocument.getDocumentElement();
			NodeList rootNodes = element.getChildNodes();
			int rootCount = rootNodes.getLength();
			// For example, a resource element with className "a.B" and nodeName "item", holding
			// one item element with name="x" and age="3", yields one B with name "x" and age 3.
			for(int index = 0;index < rootCount;index++){//循环处理根元素
				Node rootNode = rootNodes.item(index);
				if(rootNode.getNodeType() == Node.ELEMENT_NODE && rootNode.getNodeName().equals(ROOT_ELEMENT)){//根元素必须是resource
					Element rootElement = (Element)rootNode;
					String className = rootElement.getAttribute(CLASS_NAME);
					String nodeName = rootElement.getAttribute(NODE_NAME);
					// A resource without a className ends parsing at once, so only objects from
					// earlier resources are returned.
					if(className == null || className.equals("")){
						return reuslt;
					}
					// If Class.forName or newInstance fails, control jumps to the outer catch,
					// which also drops every later resource; the class needs a public no-arg
					// constructor.
					Class<?> modelClass = Class.forName(className);
					Field[] fields = modelClass.getFields();//获取模版类中的属性字段
					NodeList children = rootElement.getChildNodes();//获取子节点
					int childCount = children.getLength();
					for(int i = 0;i < childCount;i++){//获取子节点中的元素
						Node childNode = children.item(i);
						if(childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals(nodeName)){
							Element child = (Element) childNode;//元素节点
							Object object = modelClass.newInstance();//生成结果相对应的模版类的实例化
							for(int j = 0;j < fields.length;j++){//遍历所有需要处理的属性
								// Fields with no matching attribute keep the instance's default
								// values.
								if(child.hasAttribute(fields[j].getName())){//取得元素属性值
									String fieldValue = child.getAttribute(fields[j].getName());
									Object actureValue = getActureValue(fields[j].getType(),fieldValue);//根据实体类的类型来确定实际值
									fields[j].set(object, actureValue);//用户实体类field进行设置
								}
							}
							reuslt.add(object);//实体类实例进行添加
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {//关闭配置文件输入流
				if (inputStream != null) inputStream.close();
			} catch (Exception ignored) {
			}
		}
		return reuslt;//返回添加后的结果
	}

	/**
	 * 根据字段类型将属性值转换为实际值
	 * @param classType 字段类型
	 * @param value 属性值
	 * @return 转换后的值
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private Object getActureValue(Class<?> classType, Object value) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		String typeNameString = classType.getName();//取得指定类的名称
		Method valueMethod = null;//反射方法
		// For example, type "int" with "42" calls Integer.valueOf("42"), while "java.lang.String"
		// is not in the filter and goes through String.valueOf(Object), which returns the
		// attribute text.
		if(TypeFilter.contains(typeNameString)){//如果过滤字符串中包含指定类
			if(typeNameString.equals("int")){
				valueMethod = Integer.class.getMethod("valueOf", String.class);
			}else if (typeNameString.equals("boolean")){
				valueMethod = Boolean.class.getMethod("valueOf", String.class);
			}else if (typeNameString.equals("byte")){
				valueMethod = Byte.class.getMethod("valueOf", String.class);
			}else if (typeNameString.equals("short")){
				valueMethod = Short.class.getMethod("valueOf", String.class);
			}else if (typeNameString.equals("long")){
				valueMethod = Long.class.getMethod("valueOf", String.class);
			}else if (typeNameString.equals("float")){
				valueMethod = Float.class.getMethod("valueOf", String.class);
			}else if (typeNameString.equals("double")){
				valueMethod = Double.class.getMethod("valueOf", String.class);
			}else if (typeNameString.equals("char")){
				valueMethod = Character.class.getMethod("valueOf", char.class);
				// An empty attribute makes charAt throw, which ends parse through its catch.
				value = value.toString().charAt(0);//取属性值的首字符
			}
		}else {
			valueMethod = classType.getMethod("valueOf", Object.class);
		}
		// valueOf is static, so invoke gets a null target. A malformed number throws
		// InvocationTargetException, which parse also catches, and Boolean.valueOf yields false
		// for any text other than "true" in any letter case.
		return valueMethod.invoke(null, value);
	}
}
