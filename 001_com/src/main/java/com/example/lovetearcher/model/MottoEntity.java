/*
 * Maps rows of the MOTTO table, each a text with a picture URL and a load date keyed by spk.
 * Unlike most other entities here, it has no createTable method.
 */
package com.example.lovetearcher.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name = "MOTTO")
public class MottoEntity
{
    /**
     * Unlike the other entities' TABLE_NAME, it is not final.
     */
    public static String TABLE_NAME = "MOTTO";

    @Id
    private int spk;
    private String motto_txt;
    private String pic_url;
    private Date load_date;

    public int getSpk()
    {
        return spk;
    }

    public void setSpk(int spk)
    {
        this.spk = spk;
    }

    public String getMotto_txt()
    {
        return motto_txt;
    }

    public void setMotto_txt(String motto_txt)
    {
        this.motto_txt = motto_txt;
    }

    public String getPic_url()
    {
        return pic_url;
    }

    public void setPic_url(String pic_url)
    {
        this.pic_url = pic_url;
    }

    public Date getLoad_date()
    {
        return load_date;
    }

    public void setLoad_date(Date load_date)
    {
        this.load_date = load_date;
    }

    @Override
    public String toString()
    {
        // Prints all four mapped fields in declaration order.
        return "MottoEntity [spk=" + spk + ", motto_txt=" + motto_txt
                + ", pic_url=" + pic_url + ", load_date=" + load_date + "]";
    }

    /**
     * Names three columns for queries; the key column spk is not among them.
     */
    public static class Column
    {

        public static final String MOTTO_TXT = "motto_txt";

        public static final String PIC_URL = "pic_url";

        public static final String LOAD_DATE = "load_date";

    }
}
