/*
 * Holds one message-center response (code, msg and a list of MessageBean records, each with a
 * PayLoad) and turns the records into MessageInfo objects for display. Both converters walk data
 * in order, copy the plain fields and take the action key from payload b when t starts with "URL"
 * or from a when it starts with "OPEN". convertToMessageIngoList then fills the "tpl" template in
 * the c JSON through a fixed switch on that key. convert2MessageInfgoList instead looks the key up
 * through MessageConfigHelper.findType and lets the found type rewrite the content.
 */
package com.caltevio.data;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.privetor.data.MessageInfo;
import com.ralrevel.toc.module.message.MessageConfigHelper;

/**
 * 消息中心的消息结果bean
 */
public class MessageListResultBean {


	private String code;
	private String msg;
	
	/**
	 * Starts as an empty list, so either converter run on a bean with no records returns an empty
	 * list.
	 */
	private ArrayList<MessageBean> data = new ArrayList<MessageBean>();
	

	public String getCode() {
		return code;
	}


	public void setCode(String code) {
		this.code = code;
	}


	public String getMsg() {
		return msg;
	}


	public void setMsg(String msg) {
		this.msg = msg;
	}


	public ArrayList<MessageBean> getData() {
		return data;
	}


	public void setData(ArrayList<MessageBean> data) {
		this.data = data;
	}


	/**
	 * Extra data of one message as the converters read it: t selects URL or OPEN handling, b or a
	 * gives the action key, c is parsed as JSON holding "tpl" and the values to insert, u is
	 * trimmed into the url, and v becomes the version.
	 */
	public static class PayLoad{
		private String a;
		private String v;
		private String b;
		private String u;
		private String c;
		private String t;
		private String pic_url;
		public String getA() {
			return a;
		}
		public void setA(String a) {
			this.a = a;
		}
		public String getV() {
			return v;
		}
		public void setV(String v) {
			this.v = v;
		}
		public String getB() {
			return b;
		}
		public void setB(String b) {
			this.b = b;
		}
		public String getU() {
			return u;
		}
		public void setU(String u) {
			this.u = u;
		}
		public String getC() {
			return c;
		}
		public void setC(String c) {
			this.c = c;
		}
		public String getT() {
			return t;
		}
		public void setT(String t) {
			this.t = t;
		}
		public String getPic_url() {
			return pic_url;
		}
		public void setPic_url(String pic_url) {
			this.pic_url = pic_url;
		}
		
		
	}
	
	/**
	 * One message record; the converters treat a status of "1" (any case) as unread.
	 */
	public static class MessageBean{
		
		private String record_id;
		private String title;
		private String content;
		private String status;
		private String create_time;
		private String update_time;
		private PayLoad payload;
		public String getRecord_id() {
			return record_id;
		}
		public void setRecord_id(String record_id) {
			this.record_id = record_id;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getCreate_time() {
			return create_time;
		}
		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}
		public String getUpdate_time() {
			return update_time;
		}
		public void setUpdate_time(String update_time) {
			this.update_time = update_time;
		}
		public PayLoad getPayload() {
			return payload;
		}
		public void setPayload(PayLoad payload) {
			this.payload = payload;
		}
		
	}
	
	/**
	 * Holds a tpl and car_name pair, the same two keys the PRICE_MSG branch reads from the c JSON.
	 */
	public static class C{
		private String tpl;
		private String car_name;
		public String getCar_name() {
			return car_name;
		}
		public void setCar_name(String car_name) {
			this.car_name = car_name;
		}
		public String getTpl() {
			return tpl;
		}
		public void setTpl(String tpl) {
			this.tpl = tpl;
		}
	}


	/**
	 * One try block covers the whole record, so an exception stops filling at that step and the
	 * partly filled info is still added. For example, with a null payload, getU() throws at the
	 * first payload check: that info keeps only id and title, and isNew is never set.
	 */
	public ArrayList<MessageInfo> convertToMessageIngoList() {
		ArrayList<MessageInfo> infos = new ArrayList<MessageInfo>();
		for(int i = 0 ; i <data.size(); i ++){
			MessageInfo info =new MessageInfo();
			MessageBean bean = data.get(i);

			try {
				info.setId(bean.getRecord_id());
				info.setTitle(bean.getTitle());
				if(bean.getPayload().getU() != null){
					info.setUrl(bean.getPayload().getU().trim());
				}
				info.setDateString(bean.getCreate_time());
				info.setVersion(bean.getPayload().getV());
				info.setContent(bean.getContent());
				info.setPicUrl(bean.getPayload().getPic_url());
				info.setJsonC(bean.getPayload().getC());
				info.setT(bean.getPayload().getT());

				// With t "URL_L" the key comes from b and login is required; with t "OPEN" it
				// comes from a without login; any other t leaves the key empty.
				String type = info.getT();
				String open_type = "";
				if(type.startsWith("URL"))
					open_type = bean.getPayload().getB();
				if(type.startsWith("OPEN"))
					open_type = bean.getPayload().getA();
				// A switch on a null String throws, so a missing a or b is turned into "" to reach
				// the switch, which then matches no case.
				if(open_type == null)
					open_type = "";
				if("URL_L".equals(type) || "OPEN_L".equals(type))
					info.setNeedLogin(true);
				info.setType(open_type);

				switch (open_type) {
					case "COMMENT_PRAISE_MSG":
						try {
							info.setJsonC(bean.getPayload().getC());
							// If c is missing or not JSON, the inner catch leaves the content
							// exactly as sent and the loop moves on to the status step.
							JSONObject obj = new JSONObject(bean.getPayload().getC());
					 		if(obj.has("user") && obj.has("tpl")){
								String user = obj.getString("user");
								String formatStr = obj.getString("tpl");
								// The user is wrapped in an orange font tag and put into the first
								// %s of tpl: user "u1" with tpl "%s liked it" gives "<font
								// color=\"#ff6600\">u1</font> liked it".
								String toRelpace = MessageFormat.format("<font color=\"#ff6600\">{0}</font>",user);
								String result = String.format(formatStr, toRelpace);
								info.setContent(result);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					case "COMMENT_REPLY_MSG":
					case "TOPIC_REPLY_MSG":
						try {
							info.setJsonC(bean.getPayload().getC());
							JSONObject obj = new JSONObject(bean.getPayload().getC());
					 		if(obj.has("user") && obj.has("tpl") && obj.has("comment")){
								String user = obj.getString("user");
								String comment = obj.getString("comment");
							
								String formatStr = obj.getString("tpl");
								String toRelpace = MessageFormat.format("<font color=\"#ff6600\">{0}</font>",user);
								// Two arguments: the highlighted user fills the first %s and the
								// comment, left plain, fills the second.
								String result = String.format(formatStr, toRelpace,comment);
								info.setContent(result);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					case "TOPIC_REJECT_MSG":
						try {
							info.setJsonC(bean.getPayload().getC());
							JSONObject obj = new JSONObject(bean.getPayload().getC());
					 		if(obj.has("post_time") && obj.has("tpl")){
								String post_time = obj.getString("post_time");
								String formatStr = obj.getString("tpl");

								// post_time goes into the template as is, without the highlight
								// tag.
								String result = String.format(formatStr, post_time);
								info.setContent(result);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					case "TOPIC_PRAISE_MSG":
						try {
							info.setJsonC(bean.getPayload().getC());
							JSONObject obj = new JSONObject(bean.getPayload().getC());
					 		if(obj.has("user") && obj.has("tpl")){
								String user = obj.getString("user");
								String formatStr = obj.getString("tpl");
								String toRelpace = MessageFormat.format("<font color=\"#ff6600\">{0}</font>",user);
								String result = String.format(formatStr, toRelpace);
								info.setContent(result);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					// Each of these keys highlights series_name the same way the praise branches
					// highlight the user.
					case "C2C_BUY_CAR_EVAL_MSG":
					case "C2C_MTA_QUERY_HIS_FAIL":
					case "C2C_MTA_QUERY_HIS_OUT":
					case "C2C_VH_HIS_OUT":
					case "C2C_VH_HIS_FAIL":
					case "C2C_EN_SALE_OUT":
					case "C2C_INS_QUERY_OUT":
					case "C2C_MTA_QUERY_HIS_FAILED":
					case "C2C_FAVOR_CAR_ILLEGAL_MSG":
						try {
							JSONObject obj = new JSONObject(bean.getPayload().getC());
							if(obj.has("series_name") && obj.has("tpl")){
								String seriesName = obj.getString("series_name");
								String formatStr = obj.getString("tpl");
								String toRelpace = MessageFormat.format("<font color=\"#ff6600\">{0}</font>",seriesName);
								String result = String.format(formatStr, toRelpace);
								info.setContent(result);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					// Same as the branches above, but the value highlighted is model_name.
					case "C2C_GROUPCAST_MSG":
						try {
							JSONObject obj = new JSONObject(bean.getPayload().getC());
							if(obj.has("model_name") && obj.has("tpl")){
								String modelName = obj.getString("model_name");
								String formatStr = obj.getString("tpl");
								String toRelpace = MessageFormat.format("<font color=\"#ff6600\">{0}</font>",modelName);
								String result = String.format(formatStr, toRelpace);
								info.setContent(result);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					// Only JSONException is caught here, so a template that String.format rejects
					// falls through to the outer catch, and isNew is then left unset for that
					// record.
					case "C2C_LOTTERY_RESULT":
						try {
							JSONObject obj = new JSONObject(bean.getPayload().getC());
							if(obj.has("period") && obj.has("tpl")){
								String period = obj.getString("period");
								String formatStr = obj.getString("tpl");
								info.setContent(String.format(formatStr, period));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case "PRICE_MSG":
						try {
							JSONObject obj = new JSONObject(bean.getPayload().getC());
							if(obj.has("car_name") && obj.has("tpl")){
								String car_name = obj.getString("car_name");
								String formatStr = obj.getString("tpl");
								info.setContent(String.format(formatStr, MessageFormat.format("<font color=\"#ff6600\">{0}</font>",car_name)));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
				}
				
				
				
				// A null status throws here; the outer catch swallows it and isNew stays unset.
				if(bean.getStatus().equalsIgnoreCase("1")){
					info.setIsNew(true);
				}else{
					info.setIsNew(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached whether or not an exception was caught, so the result has exactly one entry
			// per record.
			infos.add(info);
		}
		
		
		return infos;
		
	}

	/**
	 * One MessageInfo per record, in order, for the configured message types: the action key comes
	 * from payload "b" for URL messages and "a" for OPEN ones; URL_L and OPEN_L need login. When the
	 * type is configured (MessageConfigHelper) and the payload carries a "tpl", the values in the
	 * content are highlighted by the type. status "1" marks an unread message.
	 */
	public ArrayList<MessageInfo> convert2MessageInfgoList() {
		ArrayList<MessageInfo> infos = new ArrayList<MessageInfo>();
		for (MessageBean bean : data) {
			MessageInfo info = new MessageInfo();
			info.setId(bean.getRecord_id());
			info.setTitle(bean.getTitle());
			info.setContent(bean.getContent());
			info.setDateString(bean.getCreate_time());
			// Written as "1".equalsIgnoreCase(...) so that a null status simply counts as read.
			info.setIsNew("1".equalsIgnoreCase(bean.getStatus()));
			PayLoad payload = bean.getPayload();
			// Without a payload the record keeps only id, title, content, date and read state,
			// with no url, type or login flag.
			if (payload != null) {
				info.setUrl(payload.getU() == null ? null : payload.getU().trim());
				info.setVersion(payload.getV());
				info.setPicUrl(payload.getPic_url());
				info.setJsonC(payload.getC());
				// A null t becomes "" so the startsWith checks below can't throw; "" matches
				// neither prefix and gives an empty action key.
				info.setT(payload.getT() == null ? "" : payload.getT());
				String type = info.getT().startsWith("URL") ? payload.getB() : info.getT().startsWith("OPEN") ? payload.getA() : "";
				info.setType(type == null ? "" : type);
				info.setNeedLogin("URL_L".equals(info.getT()) || "OPEN_L".equals(info.getT()));
				// findType gives null for a key that has no configured type, and the content is
				// then not rewritten.
				info.messageType = MessageConfigHelper.findType(info.getType());
				try {
					// A missing or malformed c is caught just below, so the content stays
					// unchanged.
					JSONObject obj = new JSONObject(payload.getC());
					if (info.messageType != null && obj.has("tpl") && info.getContent() != null) {
						info.setContent(info.messageType.convertMSGContent(obj.getString("tpl"), info.getContent()));
					}
				} catch (Exception e) {
					// no JSON in c: the content stays as sent
				}
			}
			infos.add(info);
		}
		return infos;
	}

}
