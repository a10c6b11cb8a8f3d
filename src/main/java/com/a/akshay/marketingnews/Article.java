/*
 * Holds one submitted article as a bean that Firebase writes field by field through its getters.
 * The constructor stamps the current date in dd/MM/yyyy form into dateAdded and builds date from
 * it and the given id. The id itself is kept only inside that key; AddNews2 passes like and active
 * as 0.
 */
package com.a.akshay.marketingnews;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Article {
    private String name;
    private String date;
    private String web;
    private String url;
    private int like;
    private String iurl;
    private String dateAdded;
    private int active;


    Article(String name,String web,String url,String iurl ,int like,String id,int active){
        this.web = web;
        this.url = url;
        this.name =name;
        this.like =like;
        this.iurl =iurl;
        this.active=active;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        dateAdded=simpleDateFormat.format(new Date());
        // Must run after dateAdded is set; otherwise uniqueKey sees null and returns "00000".
        date =uniqueKey(id);
    }
    // Century digits + number + day + month + last two year digits
    private String uniqueKey(String s) {
        String str="00000";
        if(dateAdded!=null){
        // With dateAdded "DD/MM/CCYY" and id "17", substrings 6–8, 0–2, 3–5 and from 8 give
        // "CC17DDMMYY".
        str =(dateAdded.substring(6,8)+s+dateAdded.substring(0,2)+dateAdded.substring(3,5)+dateAdded.substring(8));
        }
        return str;
    }

    public String getIurl() {return iurl;}
    public String getName() {return name;}
    public String getDate() {return date;}
    public String getUrl() {return url;}
    public String getWeb() {return web;}
    public int getLike() { return like; }
    public int getActive() { return active; }
    public String getDateAdded() { return dateAdded; }

    public void setName(String name) {this.name = name;}
    public void setUrl(String url) {this.url = url;}
    public void setWeb(String web) {this.web = web;}
    public void setDate(String date) {this.date = date;}
    public void setDateAdded(String dateAdded) {this.dateAdded = dateAdded;}
    public void setLike(int like) {this.like = like;}
    public void setIurl(String iurl) {this.iurl = iurl;}
    public void setActive(int active) {this.active = active;}

}
