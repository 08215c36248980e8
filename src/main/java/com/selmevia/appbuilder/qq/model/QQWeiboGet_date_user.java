/*
 * Declares an empty class with no fields or methods.
 */
package com.selmevia.appbuilder.qq.model;

public class QQWeiboGet_date_user {

}
