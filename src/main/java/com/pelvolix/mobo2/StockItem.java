/*
 * Holds one row of stock data, all as strings: a model, direct-sale, agent and public stock and
 * order counts, a remark, a power value and a code. Items order by power compared as integers, so
 * sorting a list runs it from lowest to highest power.
 */
package com.pelvolix.mobo2;

class StockItem implements Comparable<StockItem> {
    private String machineModel;
    private String directSellStock;
    private String agentStock;
    private String directSellOrder;
    private String agentOrder;
    private String remark;
    private String power;
    private String code;
    /**
     * The public counts start at "0" so they still parse as numbers when never set, while the
     * other count fields start as null.
     */
    private String publicStock = "0";
    private String publicOrder = "0";

    public String getMachineModel() {
        return machineModel;
    }

    public void setMachineModel(String machineModel) {
        this.machineModel = machineModel;
    }

    public String getDirectSellStock() {
        return directSellStock;
    }

    public void setDirectSellStock(String directSellStock) {
        this.directSellStock = directSellStock;
    }

    public String getAgentStock() {
        return agentStock;
    }

    public void setAgentStock(String agentStock) {
        this.agentStock = agentStock;
    }

    public String getDirectSellOrder() {
        return directSellOrder;
    }

    public void setDirectSellOrder(String directSellOrder) {
        this.directSellOrder = directSellOrder;
    }

    public String getAgentOrder() {
        return agentOrder;
    }

    public void setAgentOrder(String agentOrder) {
        this.agentOrder = agentOrder;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPublicStock() {
        return publicStock;
    }

    public void setPublicStock(String publicStock) {
        this.publicStock = publicStock;
    }

    public String getPublicOrder() {
        return publicOrder;
    }

    public void setPublicOrder(String publicOrder) {
        this.publicOrder = publicOrder;
    }

    @Override
    public int compareTo(StockItem o) {
        // Power is compared as a parsed integer, not as text. For powers "5" and "11" this returns
        // -6, so "5" sorts first, whereas string order would put "11" first. A null power, or one
        // that is not a plain integer, makes parseInt throw NumberFormatException.
        return Integer.parseInt(this.power) - Integer.parseInt(o.getPower());
    }
}
