package phone.com.belvilio.bean;

import java.io.Serializable;

public class Code implements Serializable{

    private static final long serialVersionUID = 1L;

    public String off_code = "";// "ADIF750", /*项目编号*/
    public String off_discount = "";// "*折", /*优惠力度*/
    public String off_from = "";// "amazon", /*项目内容*/
    public String inserttime = "";// "1393563239", /*项目插入时间*/
    public String updatetime = "";// "2014-02-28 12:53:59", /*项目更新时间*/
    public String off_url = "";// "http://www.amazon.com", /*项目网址*/
    public String off_name = "";// "书籍",   /*代金券名称*/
    public String off_ch_name = "";// "书籍 ", /*中文名*/
    public String off_content = "";// "购买指定类目....", /*使用范围*/
    public String off_ch_content = "";// "购买指定类目免费送货",  /*中文使用范围*/
    public String off_pic = "";// /*代金卷图片*/
    public String endtime = "";// "2014-03-17 21:27:19",    /*过期时间*/
    public String flag = "";// "20"
    
    public String category = "";// "tiyu"
    public String discountRate = "";
    public String symbol = "";
    public String url = "";// /*表态url*/
}
