/*
 * Serializable points-ledger entry in which Add decides whether Integral is added or deducted, and
 * the related user and order objects may be embedded.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

//积分记录实体类
public class IntegralRecord implements Serializable {
    public int IntegralRecordId;
    public int UserId;
    public int Type;//0充值赠送积分，1订单消费
    public int OrderId;
    public String StatusTxt;

    public int Add;//是否加积分,1加积分，0减积分
    public double Integral;
    public String AddTime;
    public User UserObj;//用户
    public Order OrderObj;//订单信息
}
