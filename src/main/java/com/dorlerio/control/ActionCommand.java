/*
 * Holds one command to send: a type from the nested enum plus any number of untyped arguments,
 * which the receiver reads back by position.
 */
package com.dorlerio.control;

/**
 *@ClassName ActionCommand
 * 定义发送命令的类，包括了命令类型和参数
 */
public class ActionCommand {

    public enum ActionType{
        //全屏竖屏转PK横屏
        CHANGE_LAYOUT_TO_PK_MODE,
        //PK横屏分屏转全屏竖屏
        CHANGE_LAYOUT_TO_FULL_SCREEN,
        //美颜效果修改
        BEAUTY_CHANGE,
        //美颜效果恢复默认
        BEAUTY_RESET,
        //滤镜效果名称
        BEAUTY_FILTER_NAME,
        //滤镜效果名值
        BEAUTY_FILTER_VALUE,
        //显示美颜操作Dialog
        SHOW_RESET_DIALOG,
        //恢复默认的滤镜和美颜设置
        RESET_BEAUTY,

        BEAUTY_DIALOG_DISMISS,

        IF_H5_DIALOG_RESUME;
    }

    private ActionType action;
    private Object[] args;

    /**
     * Varargs bundle the trailing arguments into args; a call with no extra arguments stores an
     * empty array.
     */
    public ActionCommand(ActionType action, Object... args){
        this.action = action;
        this.args = args;
    }

    public ActionType getAction() {
        return action;
    }


    public Object[] getArgs() {
        return args;
    }

}
