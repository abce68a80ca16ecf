/* Stand-in for the cocos2d-x engine's sound library (libcocosdenshion): UpdateActivity only loads
 * it, so it holds nothing the Java side calls. */

int cocosdenshion_standin = 1;
